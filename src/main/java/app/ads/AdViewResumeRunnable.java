/*
 * Runnable that resumes a given ad view through its delegate. An IllegalStateException from the
 * resume call is reported under the BaseAdView.resume tag instead of propagating.
 */
package app.ads;

import com.google.android.gms.internal.ads.AdExceptionReporter;

/**
 * Helper task to resume the provided {@link AdView2}.
 */
public final class AdViewResumeRunnable implements Runnable {
  public AdViewResumeRunnable(AdView2 adView) {
    this.adView = adView;
  }

  @Override
  public final void run() {
    try {
      adView.delegate.resume();
    } catch (java.lang.IllegalStateException e) {
    	AdExceptionReporter.forContext(adView.getContext()).report(e, "BaseAdView.resume");
    }
  }

  public final AdView2 adView;
}
