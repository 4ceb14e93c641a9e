/*
 * Runnable posted by deleteReview that sends the review-delete POST and routes the reply to
 * ReviewDeleteSuccess or ReviewDeleteError. It carries no review id: the request names only the
 * user and ASIN, and the success handler reads the affected id from the reply. The progress dialog
 * travels with it so either handler can close it.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class ReviewDeleteTask implements Runnable {
    final ProductDetail2 detail;
    final String url;

    final Map params;
    final ProgressDialog dialog;

    ReviewDeleteTask(final ProductDetail2 detail,
                     final String url,
                     final Map params,
                     final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                                                            url,
                                                            params,
                                                            new ReviewDeleteSuccess(this),
                                                            new ReviewDeleteError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
            AppPrefs.timeoutMs,
            AppPrefs.retryCount,
            1.0F
        ));
        detail.requestQueue.add(request);
    }
}
