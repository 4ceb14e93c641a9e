/*
 * Runnable posted by addDone that queues the add-date POST and binds DoneAddSuccess and
 * DoneAddError to itself. Through the task they reach the shared ProductDetail2 and the progress
 * dialog. It keeps no entry id, because the new entry's id arrives in the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class DoneAddTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final ProgressDialog dialog;

    DoneAddTask(final ProductDetail2 productDetail2,
                final String url,
                final Map params,
                final ProgressDialog dialog) {
        this.detail = productDetail2;
        this.url = url;
        this.params = params;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new DoneAddSuccess(this),
                new DoneAddError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
