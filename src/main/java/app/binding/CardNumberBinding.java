/*
 * Binds a FrameLayout row containing a single text field include and exposes that include as a
 * TextFieldBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class CardNumberBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextFieldBinding cardNumberField;

    private CardNumberBinding(FrameLayout rootView, TextFieldBinding cardNumberField) {
        this.rootView = rootView;
        this.cardNumberField = cardNumberField;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CardNumberBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(Layouts.cardNumberRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardNumberBinding bind(View rootView) {
        // The only ID checked here is formElement, so it is the only one this method can report. A
        // missing edit text inside the include is reported by TextFieldBinding.bind instead.
        int id;
        missingId: {
            id = ViewIds.formElement;
            View cardNumberField = rootView.findViewById(id);
            if (cardNumberField == null) {
                break missingId;
            }
            TextFieldBinding binding_cardNumberField = TextFieldBinding.bind(cardNumberField);

            // The root must be a FrameLayout. The field's own TextInputLayout is reached through
            // cardNumberField.getRoot().
            return new CardNumberBinding((FrameLayout) rootView, binding_cardNumberField);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
