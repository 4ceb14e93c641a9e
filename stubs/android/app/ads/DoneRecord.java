// Stand-in for the Google Mobile Ads SDK's internal request record that app.ads names (not
// served): no member of it is called.
package app.ads;

public final class DoneRecord {
}
