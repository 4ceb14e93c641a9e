package app.payment.ui;

import java.util.Arrays;
import java.util.List;

/**
 * The card brands the payment form takes.
 */
public enum CardType {
    VISA, MASTERCARD, JCB, AMERICAN_EXPRESS, DINERS_CLUB;

    public static List<CardType> allTypes() {
        return Arrays.asList(values());
    }
}
