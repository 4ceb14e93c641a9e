/*
 * Binds a generic text input rooted at a TextInputLayout, exposing the layout and its
 * TextInputEditText. The card number row and the card form fields binding use it for the card
 * number.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import res.ViewIds;

public final class TextFieldBinding implements ViewBinding {
    private final TextInputLayout rootView;

    public final TextInputEditText editText;

    public final TextInputLayout inputLayout;

    private TextFieldBinding(TextInputLayout rootView, TextInputEditText editText,
            TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    @Override
    public TextInputLayout getRoot() {
        return rootView;
    }

    public static TextFieldBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.textInput;
            TextInputEditText editText = rootView.findViewById(id);
            if (editText == null) {
                break missingId;
            }

            // rootView and inputLayout refer to the same TextInputLayout. The cast throws
            // ClassCastException if the given root is not one, even after the edit text lookup has
            // succeeded.
            TextInputLayout inputLayout = (TextInputLayout) rootView;

            return new TextFieldBinding((TextInputLayout) rootView, editText, inputLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
