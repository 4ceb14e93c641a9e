// Stand-in for the card form SDK's card number field (not served): it groups the digits by four
// and tells its listener the brand that the number's leading digits name, among the supported ones.
package com.cytavo.bellalert.card.field;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import app.payment.ui.CardType;
import app.payment.ui.SuffixEditText;

public class NumberField extends SuffixEditText {
    public interface OnCardTypeChangeListener {
        void onCardTypeChanged(CardType cardType);
    }

    private OnCardTypeChangeListener listener;
    private List<CardType> supported = CardType.allTypes();
    private CardType cardType;

    public NumberField(Context context, AttributeSet attrs) {
        super(context, attrs, " ");
    }

    public void setOnCardTypeChangeListener(OnCardTypeChangeListener listener) {
        this.listener = listener;
    }

    public void setCardTypesSupported(List<CardType> types) {
        supported = types;
    }

    @Override
    protected String formatText(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() > 16) {
            digits = digits.substring(0, 16);
        }
        CardType type = brandOf(digits);
        if (type != cardType) {
            cardType = type;
            if (listener != null) {
                listener.onCardTypeChanged(type);
            }
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    @Override
    protected boolean isValueValid() {
        String digits = getText().toString().replaceAll(" ", "");
        return cardType != null && digits.length() >= 14;
    }

    private CardType brandOf(String digits) {
        CardType type = null;
        if (digits.startsWith("4")) {
            type = CardType.VISA;
        } else if (digits.matches("(5[1-5]|2[2-7]).*")) {
            type = CardType.MASTERCARD;
        } else if (digits.startsWith("35")) {
            type = CardType.JCB;
        } else if (digits.matches("3[47].*")) {
            type = CardType.AMERICAN_EXPRESS;
        } else if (digits.matches("(30[0-5]|36|38).*")) {
            type = CardType.DINERS_CLUB;
        }
        return supported.contains(type) ? type : null;
    }
}
