/*
 * True only for a non-null string of exactly three or four digits; \A and \z anchor the match to
 * the whole input.
 */
package app.payment.ui;

import java.util.regex.Pattern;

public abstract class CvcValidator {
    private static final Pattern CVC_PATTERN = Pattern.compile("\\A\\d{3,4}\\z");

    public static boolean isValidCvc(String cvc) {
        return cvc != null && CVC_PATTERN.matcher(cvc).matches();
    }
}
