/*
 * Sends the hide request. run builds a POST with the given url and parameters, applies the
 * app-wide timeout and retry count, and queues it on the owner's RequestQueue. Both listeners hold
 * this task and read owner, asin and dialog from it once the response arrives.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class HideItemTask implements Runnable {
	final PurchaseAlertList owner;
	final String url;
	final Map params;
	final String asin;
	final ProgressDialog dialog;
	HideItemTask(PurchaseAlertList owner, String url, Map params, String asin, ProgressDialog dialog) {
	this.owner = owner;
	this.url = url;
	this.params = params;
	this.asin = asin;
	this.dialog = dialog;
}

	public void run() {
		ObjectRequest req = new ObjectRequest(Request.Method.POST, url, params,
				new HideItemSuccessListener(this), new HideItemErrorListener(this));
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));        
		this.owner.requestQueue.add(req);
	}

}
