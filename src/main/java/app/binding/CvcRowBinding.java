/*
 * Binds a FrameLayout row that wraps one CVC field. It inflates the row layout and delegates the
 * inner field to CvcFieldBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class CvcRowBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final CvcFieldBinding cvcField;

    private CvcRowBinding(FrameLayout rootView, CvcFieldBinding cvcField) {
        this.rootView = rootView;
        this.cvcField = cvcField;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CvcRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(Layouts.cvcRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CvcRowBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.formElement;
            // The other row bindings use the same formElement ID. It is resolved only within this
            // row's subtree, so the rows can share it.
            View cvcField = rootView.findViewById(id);
            if (cvcField == null) {
                break missingId;
            }
            // The nested bind can throw with the CVC input's own ID. That exception passes
            // straight through, because only a null lookup in this method reaches the throw below.
            CvcFieldBinding binding_cvcField = CvcFieldBinding.bind(cvcField);

            return new CvcRowBinding((FrameLayout) rootView, binding_cvcField);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
