/*
 * Runnable that destroys a given ad view through its delegate. An IllegalStateException from the
 * destroy call is reported under the BaseAdView.destroy tag instead of propagating.
 */
package app.ads;

import com.google.android.gms.internal.ads.AdExceptionReporter;

/**
 * Helper task to destroy the provided {@link AdView2}.
 */
public final class AdViewDestroyRunnable implements Runnable {
  public AdViewDestroyRunnable(AdView2 adView) {
    this.adView = adView;
  }

  @Override
  public final void run() {
    try {
      adView.delegate.destroy();
    } catch (java.lang.IllegalStateException e) {
    	AdExceptionReporter.forContext(adView.getContext()).report(e, "BaseAdView.destroy");
    }
  }

  public final AdView2 adView;
}
