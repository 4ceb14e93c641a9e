/*
 * Binds a FrameLayout row holding one holder-name field. It inflates the row layout and wraps the
 * inner include in a HolderNameFieldBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class HolderNameRowBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final HolderNameFieldBinding holderNameField;

    private HolderNameRowBinding(FrameLayout rootView, HolderNameFieldBinding holderNameField) {
        this.rootView = rootView;
        this.holderNameField = holderNameField;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static HolderNameRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflation is never attached directly, so the returned root is always the row itself.
        // Attaching goes through addView, which needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(Layouts.holderNameRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HolderNameRowBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.formElement;
            // Looks up formElement within this row only. A null here means the include itself is
            // absent, while a missing edit text inside it is reported afterwards by the nested
            // bind.
            View holderNameField = rootView.findViewById(id);
            if (holderNameField == null) {
                break missingId;
            }
            HolderNameFieldBinding binding_holderNameField = HolderNameFieldBinding.bind(holderNameField);

            return new HolderNameRowBinding((FrameLayout) rootView, binding_holderNameField);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
