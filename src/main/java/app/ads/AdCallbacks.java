/*
 * Listener for ad lifecycle events: subclasses must handle ad requests, and every other event does
 * nothing unless overridden.
 */
package app.ads;

public abstract class AdCallbacks {

	public abstract void onAdRequest(DoneRecord record);
	
	public void onAdLoaded() {
		
	}
	
	public void onAdImpression() {
		
	}
	
	public void onAdOpened() {
		
	}
	
	public void onAdClosed() {
		
	}
	
	public void onAdSwipe() {
		
	}
	
	public void onAdLeftApplication() {
		
	}
}
