/*
 * Runnable posted by autoSaveReview that queues a Volley POST carrying the draft. AutoSaveSuccess
 * and AutoSaveError are bound to this task, which gives them the shared ProductDetail2 and the
 * draft text. Unlike the other tasks, it has no progress dialog.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class AutoSaveTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    /**
     * Kept so the success handler can store the exact text that was sent.
     */
    final String draft;

    AutoSaveTask(final ProductDetail2 detail, 
                   final String url, 
                   final Map params, 
                   final String draft) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.draft = draft;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new AutoSaveSuccess(this),
                new AutoSaveError(this));
        // A backoff multiplier of 1.0 keeps the timeout the same on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
