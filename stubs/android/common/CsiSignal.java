// Stand-in for the Google Mobile Ads SDK's internal timing-signal flag that app.ads names (not
// served): the constructor only.
package common;

public final class CsiSignal {
    public CsiSignal(String name, long value) {
    }
}
