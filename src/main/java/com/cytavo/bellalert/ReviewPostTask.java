/*
 * Runnable posted by saveReview that sends the review POST and routes the reply to
 * ReviewPostSuccess or ReviewPostError. It keeps the text, rate, spoiler and private flag it sent,
 * because the success handler copies those into the local rows. Only the id, user id and publish
 * date are taken from the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class ReviewPostTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final String review;
    final String rate;
    final String spoiler;
    final String isPrivate;
    final ProgressDialog dialog;

    ReviewPostTask(final ProductDetail2 detail,
                   final String url,
                   final Map params,
                   final String review,
                   final String rate,
                   final String spoiler,
                   final String isPrivate,
                   final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.review = review;
        this.rate = rate;
        this.spoiler = spoiler;
        this.isPrivate = isPrivate;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new ReviewPostSuccess(this),
                new ReviewPostError(this));
        // With a backoff multiplier of 1.0, every retry waits the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
