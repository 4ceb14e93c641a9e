/*
 * Binds a holder-name input rooted at a TextInputLayout to its layout and edit text. It offers
 * only bind, which the holder name row and the form fields binding call on views already inflated.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import res.ViewIds;

public final class HolderNameFieldBinding implements ViewBinding {
    private final TextInputLayout rootView;

    public final TextInputEditText holderNameEditText;

    public final TextInputLayout inputLayout;

    private HolderNameFieldBinding(TextInputLayout rootView,
            TextInputEditText holderNameEditText, TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.holderNameEditText = holderNameEditText;
        this.inputLayout = inputLayout;
    }

    @Override
    public TextInputLayout getRoot() {
        return rootView;
    }

    public static HolderNameFieldBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.holderNameInput;
            TextInputEditText holderNameEditText = rootView.findViewById(id);
            if (holderNameEditText == null) {
                break missingId;
            }

            // Same object as rootView, kept as its own field so this binding exposes the same
            // inputLayout member as the other field bindings.
            TextInputLayout inputLayout = (TextInputLayout) rootView;

            return new HolderNameFieldBinding((TextInputLayout) rootView, holderNameEditText, inputLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
