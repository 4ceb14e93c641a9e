/*
 * Binds an expiration input whose root is a TextInputLayout, exposing the layout and its
 * CardExpirationEditText. Only a bind method exists. The expiration row and the card form fields
 * binding call it on an already inflated view.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import res.ViewIds;

import jp.velnelin.android.ui.widget.CardExpirationEditText;

public final class ExpirationFieldBinding implements ViewBinding {
    private final TextInputLayout rootView;

    public final CardExpirationEditText expirationEditText;

    public final TextInputLayout inputLayout;

    private ExpirationFieldBinding(TextInputLayout rootView,
            CardExpirationEditText expirationEditText, TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.expirationEditText = expirationEditText;
        this.inputLayout = inputLayout;
    }

    @Override
    public TextInputLayout getRoot() {
        return rootView;
    }

    public static ExpirationFieldBinding bind(View rootView) {
        int id;
        missingId: {
            id = ViewIds.expirationInput;
            // findViewById is generic, so the result is cast to CardExpirationEditText on
            // assignment. If the view with this ID is of another class, the cast fails with
            // ClassCastException rather than yielding null.
            CardExpirationEditText expirationEditText = rootView.findViewById(id);
            if (expirationEditText == null) {
                break missingId;
            }

            TextInputLayout inputLayout = (TextInputLayout) rootView;

            return new ExpirationFieldBinding((TextInputLayout) rootView, expirationEditText, inputLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
