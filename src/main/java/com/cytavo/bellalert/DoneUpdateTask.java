/*
 * Runnable posted by updateDone that sends the change-date POST and routes the reply to
 * DoneUpdateSuccess or DoneUpdateError. It keeps the entry id apart from the params because the
 * success handler searches ownership.items labels for it.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class DoneUpdateTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final String id;
    final ProgressDialog dialog;

    DoneUpdateTask(final ProductDetail2 detail,
                   final String url,
                   final Map params,
                   final String id,
                   final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new DoneUpdateSuccess(this),
                new DoneUpdateError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
