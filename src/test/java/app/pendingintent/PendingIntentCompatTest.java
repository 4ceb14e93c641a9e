/*
 * Checks that flagMutable equals the platform's PendingIntent.FLAG_MUTABLE under the SDK
 * Robolectric runs this test with.
 */
package app.pendingintent;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingIntentCompatTest {
    @Test
    public void flagIsTheMutableFlagFromAndroid12On() {
        assertEquals(PendingIntent.FLAG_MUTABLE, PendingIntentCompat.flagMutable);
    }
}
