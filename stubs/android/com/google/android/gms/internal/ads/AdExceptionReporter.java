// Stand-in for the Google Mobile Ads SDK's internal exception reporter (not served): the called
// members only. Reports go to the log; nothing is sent anywhere.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class AdExceptionReporter {
    private static final AdExceptionReporter REPORTER = new AdExceptionReporter();

    public static AdExceptionReporter forContext(Context context) {
        return REPORTER;
    }

    public void report(Throwable exception, String label) {
        Log.w("Ads", label, exception);
    }
}
