/*
 * Computes once, when the class loads, a mutability flag for callers to OR into PendingIntent
 * flags. Broadcast requests are forwarded unchanged to PendingIntent.
 */
package app.pendingintent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentCompat {
    public static final int flagMutable;

    /**
     * flags is passed through as given, so callers must add flagMutable themselves when they need
     * it.
     */
    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        int f;
        if (sdkInt >= 31) {
            f = PendingIntent.FLAG_MUTABLE;
        } else if (sdkInt >= 30) {
            // Preview builds of S report a single-letter codename from S to Z
            String c = Build.VERSION.CODENAME;
            f = ((c.length() == 1) && (c.charAt(0) >= 'S') && (c.charAt(0) <= 'Z'))
                    ? PendingIntent.FLAG_MUTABLE : 0;
        } else {
            f = 0;
        }
        // On earlier releases the value is 0, so OR-ing it into flags changes nothing there.
        flagMutable = f;
    }
}
