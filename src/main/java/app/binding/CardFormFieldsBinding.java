/*
 * Binds a LinearLayout holding four included input fields (card number, expiration, CVC and holder
 * name) and wraps each in its own field binding. bind finds each include's root by ID, then
 * delegates to that field type's bind, which resolves the edit text inside. A failure at either
 * level throws NullPointerException, so a returned binding means every nested view was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import res.Layouts;
import res.ViewIds;

public final class CardFormFieldsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextFieldBinding cardNumberBinding;

    public final ExpirationFieldBinding expirationBinding;

    public final CvcFieldBinding cvcBinding;

    public final HolderNameFieldBinding holderNameBinding;

    private CardFormFieldsBinding(LinearLayout rootView, TextFieldBinding cardNumberBinding,
            ExpirationFieldBinding expirationBinding, CvcFieldBinding cvcBinding,
            HolderNameFieldBinding holderNameBinding) {
        this.rootView = rootView;
        this.cardNumberBinding = cardNumberBinding;
        this.expirationBinding = expirationBinding;
        this.cvcBinding = cvcBinding;
        this.holderNameBinding = holderNameBinding;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CardFormFieldsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(Layouts.cardFormFields, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardFormFieldsBinding bind(View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = ViewIds.cardNumberField;
            // The ID names the include's root, so the lookup yields a plain View. The nested bind
            // then casts it to TextInputLayout and finds the edit text within it.
            View cardNumberBinding = rootView.findViewById(id);
            if (cardNumberBinding == null) {
                break missingId;
            }
            // The card number uses the generic TextFieldBinding, whose inner edit text is looked
            // up by the textInput ID. If that inner view is absent, the nested bind throws with
            // its own ID rather than the include's.
            TextFieldBinding binding_cardNumberBinding = TextFieldBinding.bind(cardNumberBinding);

            id = ViewIds.expirationField;
            View expirationBinding = rootView.findViewById(id);
            if (expirationBinding == null) {
                break missingId;
            }
            ExpirationFieldBinding binding_expirationBinding = ExpirationFieldBinding.bind(expirationBinding);

            id = ViewIds.cvcField;
            View cvcBinding = rootView.findViewById(id);
            if (cvcBinding == null) {
                break missingId;
            }
            CvcFieldBinding binding_cvcBinding = CvcFieldBinding.bind(cvcBinding);

            id = ViewIds.holderNameField;
            View holderNameBinding = rootView.findViewById(id);
            if (holderNameBinding == null) {
                break missingId;
            }
            HolderNameFieldBinding binding_holderNameBinding = HolderNameFieldBinding.bind(holderNameBinding);

            // Holds the nested bindings rather than raw views, so callers reach an input through a
            // field binding, for example cvcBinding.cvcEditText.
            return new CardFormFieldsBinding((LinearLayout) rootView, binding_cardNumberBinding,
                    binding_expirationBinding, binding_cvcBinding, binding_holderNameBinding);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
