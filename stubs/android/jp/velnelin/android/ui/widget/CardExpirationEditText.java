// Stand-in for the card-payment SDK's expiry field (not served): a plain text field that the card
// form's layouts and bindings can hold.
package jp.velnelin.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class CardExpirationEditText extends TextInputEditText {
    public CardExpirationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
