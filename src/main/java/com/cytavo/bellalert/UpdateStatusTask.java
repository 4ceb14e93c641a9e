/*
 * Sends a purchase-status change. run builds a POST with the given url and parameters, applies the
 * app-wide timeout and retry count with a backoff multiplier of 1, and queues it on the owner's
 * RequestQueue. choice and asin are kept for the success listener, which applies the change once
 * the server answers.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class UpdateStatusTask implements Runnable {
	final PurchaseAlertList owner;
	final String url;
	final Map params;
	final String choice;
	final String asin;
	final ProgressDialog dialog;
	UpdateStatusTask(PurchaseAlertList owner, String url, Map params, String choice, String asin, ProgressDialog dialog) {
	this.owner = owner;
	this.url = url;
	this.params = params;
	this.choice = choice;
	this.asin = asin;
	this.dialog = dialog;
}

	public void run() {
		ObjectRequest req = new ObjectRequest(Request.Method.POST, url, params,
				new UpdateStatusSuccessListener(this), new UpdateStatusErrorListener(this));
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));        
		this.owner.requestQueue.add(req);
	}

}
