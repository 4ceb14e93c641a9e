/*
 * Month "03" must give index 2, counted from zero, and "2031" must give 2031; the test passes once
 * the letter o in the last month throws NumberFormatException.
 */
package dravilia.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardExpirationTest {
    @Test(expected = NumberFormatException.class)
    public void expiryIsReadAsNumbersAndBadInputIsRefused() {
        CardExpiration expiration = new CardExpiration("03", "2031");
        assertEquals(2, expiration.getMonthIndex());
        assertEquals(2031, expiration.getYearNumber());
        new CardExpiration("o3", "2031");
    }
}
