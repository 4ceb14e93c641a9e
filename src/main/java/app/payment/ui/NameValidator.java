/*
 * True only for non-null input made entirely of ASCII letters and spaces, at least one character
 * long.
 */
package app.payment.ui;

import java.util.regex.Pattern;

public abstract class NameValidator {
    private static final Pattern NAME_PATTERN = Pattern.compile("\\A[A-Za-z ]+\\z");

    public static boolean isValidName(String name) {
        return name != null && NAME_PATTERN.matcher(name).matches();
    }
}
