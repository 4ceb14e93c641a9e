/*
 * Runnable posted by updateTags that queues the tag POST and binds TagUpdateSuccess and
 * TagUpdateError to itself. Through the task they reach the shared ProductDetail2 and the progress
 * dialog. The tags themselves travel only in the params, because the success handler takes the new
 * lists from the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class TagUpdateTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final ProgressDialog dialog;


    TagUpdateTask(final ProductDetail2 detail,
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
                new TagUpdateSuccess(this),
                new TagUpdateError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
