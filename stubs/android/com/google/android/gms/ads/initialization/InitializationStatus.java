// Stand-in for the Google Mobile Ads SDK: the state of its ad networks, of which there are none.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
