/*
 * Binds a CVC input whose root is a TextInputLayout, exposing the layout and its CVC edit text.
 * There is no inflate method, so it is reached only by binding an existing view, as the CVC row
 * and the form fields bindings do.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import res.ViewIds;

public final class CvcFieldBinding implements ViewBinding {
    private final TextInputLayout rootView;

    public final TextInputEditText cvcEditText;

    public final TextInputLayout inputLayout;

    private CvcFieldBinding(TextInputLayout rootView, TextInputEditText cvcEditText,
            TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.cvcEditText = cvcEditText;
        this.inputLayout = inputLayout;
    }

    @Override
    public TextInputLayout getRoot() {
        return rootView;
    }

    public static CvcFieldBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.cvcInput;
            TextInputEditText cvcEditText = rootView.findViewById(id);
            if (cvcEditText == null) {
                break missingId;
            }

            // inputLayout and rootView are the same object, so getRoot() and inputLayout are
            // interchangeable. The cast throws ClassCastException if the root is some other type.
            TextInputLayout inputLayout = (TextInputLayout) rootView;

            return new CvcFieldBinding((TextInputLayout) rootView, cvcEditText, inputLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
