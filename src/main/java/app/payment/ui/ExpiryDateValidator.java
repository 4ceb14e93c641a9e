/*
 * Checks that a 1-based card expiry month and a four-digit year are not before the current month
 * in Tokyo time.
 */
package app.payment.ui;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class ExpiryDateValidator {

    public static boolean isExpiryInFuture(int monthValue, int yearValue) {
        boolean valid = false;

        if (monthValue >= Calendar.JANUARY + 1 && monthValue <= Calendar.DECEMBER + 1) {
            final Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            final int currentYear = currentDate.get(Calendar.YEAR);
            final int currentMonth = currentDate.get(Calendar.MONTH) + 1;

            // In the current year the card passes through its expiry month itself; a two-digit
            // year such as 27 always fails.
            if (yearValue > currentYear) {
                valid = true;
            } else if (yearValue == currentYear) {
                valid = (monthValue >= currentMonth);
            }
        }

        return valid;
    }
}
