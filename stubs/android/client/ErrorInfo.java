// Stand-in for the Google Mobile Ads SDK's internal error parcel that app.ads.AdError builds (not
// served): the constructor only.
package client;

import android.os.IBinder;

public final class ErrorInfo {
    public ErrorInfo(int code, String message, String domain, ErrorInfo cause, IBinder responseInfo) {
    }
}
