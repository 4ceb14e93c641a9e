/*
 * Runnable posted by postComment that sends the post or edit request and routes the reply to
 * CommentPostSuccess or CommentPostError. Besides the request, it carries the comment id, the
 * thread id and the posted text. The success handler uses these to insert or update rows without
 * reading them back from the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class CommentPostTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    /**
     * Empty for a new comment, otherwise the id of the comment being edited.
     */
    final String commentId;
    final String reviewId;
    final String comment;
    final ProgressDialog dialog;

    CommentPostTask(final ProductDetail2 detail,
                    final String url,
                    final Map params,
                    final String commentId,
                    final String reviewId,
                    final String comment,
                    final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.commentId = commentId;
        this.reviewId = reviewId;
        this.comment = comment;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new CommentPostSuccess(this),
                new CommentPostError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
