/*
 * Runnable posted by loadMoreReviews that queues the review-page POST and binds ReviewPageSuccess
 * and ReviewPageError to itself. Unlike the other tasks it uses ArrayRequest, because its success
 * handler reads the reply as a JSON array of rows rather than an object with a status field.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ArrayRequest;

class ReviewPageTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final ProgressDialog dialog;

    ReviewPageTask(final ProductDetail2 detail,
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
        ArrayRequest request = new ArrayRequest(Request.Method.POST,
                url,
                params,
                new ReviewPageSuccess(this),
                new ReviewPageError(this));
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        AppPrefs.timeoutMs,
                        AppPrefs.retryCount,
                        1.0F
                ));
        detail.requestQueue.add(request);
    }
}
