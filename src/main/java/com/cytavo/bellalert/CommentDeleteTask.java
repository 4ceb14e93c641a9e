/*
 * Runnable posted by deleteComment that sends the delete POST and hands the reply to
 * CommentDeleteSuccess or CommentDeleteError. It carries the comment id so the success handler can
 * find the row to remove. It also carries the progress dialog that deleteComment showed, so either
 * handler can close it.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class CommentDeleteTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final String commentId;
    final ProgressDialog dialog;

    CommentDeleteTask(final ProductDetail2 detail,
                      final String url,
                      final Map params,
                      final String commentId,
                      final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.commentId = commentId;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new CommentDeleteSuccess(this),
                new CommentDeleteError(this));
        // Retries reuse the same timeout because the backoff multiplier is 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
