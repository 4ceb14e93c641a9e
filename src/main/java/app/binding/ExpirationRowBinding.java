/*
 * Binds a FrameLayout row around one expiration field. inflate creates the row, and bind finds the
 * formElement include and wraps it in an ExpirationFieldBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class ExpirationRowBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ExpirationFieldBinding expirationField;

    private ExpirationRowBinding(FrameLayout rootView, ExpirationFieldBinding expirationField) {
        this.rootView = rootView;
        this.expirationField = expirationField;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ExpirationRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters only. It must be non-null when attachToParent is
        // true, since addView is then called on it.
        View root = inflater.inflate(Layouts.expirationRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExpirationRowBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.formElement;
            View expirationField = rootView.findViewById(id);
            if (expirationField == null) {
                break missingId;
            }
            // A missing inner view is reported here by ExpirationFieldBinding.bind, with the
            // expirationInput ID, before this row is constructed.
            ExpirationFieldBinding binding_expirationField = ExpirationFieldBinding.bind(expirationField);

            return new ExpirationRowBinding((FrameLayout) rootView, binding_expirationField);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
