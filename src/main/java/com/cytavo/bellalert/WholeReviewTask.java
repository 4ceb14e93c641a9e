/*
 * Runnable posted by loadWholeReview that sends the full-text POST and routes the reply to
 * WholeReviewSuccess or WholeReviewError. It stores the reviews index worked out from the list
 * position, so the success handler writes into that slot without searching by id.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class WholeReviewTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final int index;
    final ProgressDialog dialog;

    WholeReviewTask(final ProductDetail2 detail, 
                    final String url, 
                    final Map params, 
                    final int position, 
                    final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.index = position;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new WholeReviewSuccess(this),
                new WholeReviewError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
