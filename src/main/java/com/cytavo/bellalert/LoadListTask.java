/*
 * Sends the list-loading request. run builds a POST with the given url and parameters, applies the
 * app-wide timeout and retry count with a backoff multiplier of 1, and queues it on the owner's
 * RequestQueue. Its listeners report back through this task.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class LoadListTask implements Runnable {
	final PurchaseAlertList owner;
	final String url;
	final Map params;
	final ProgressDialog dialog;

	LoadListTask(PurchaseAlertList owner, String url, Map params, ProgressDialog dialog) {
		this.owner = owner;
		this.url = url;
		this.params = params;
		this.dialog = dialog;
	}

	public void run() {
		ObjectRequest req = new ObjectRequest(Request.Method.POST, url, params,
				new LoadListSuccessListener(this), new LoadListErrorListener(this));
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));        
		this.owner.requestQueue.add(req);
	}

}
