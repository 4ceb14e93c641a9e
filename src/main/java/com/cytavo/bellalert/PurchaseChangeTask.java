/*
 * Runnable posted by setOwnershipStatus that sends the ownership-flag POST and routes the reply to
 * PurchaseChangeSuccess or PurchaseChangeError. It keeps the flag and the type it sent, because
 * the success handler writes them into the local ownership fields rather than reading them from
 * the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class PurchaseChangeTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final String flag;
    final String type;
    final ProgressDialog dialog;

    /**
     * flag comes before type here, while setOwnershipStatus takes type first. The call there
     * passes them in this constructor's order.
     */
    PurchaseChangeTask(final ProductDetail2 detail,
                       final String url,
                       final Map params,
                       final String flag,
                       final String type,
                       final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.flag = flag;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new PurchaseChangeSuccess(this),
                new PurchaseChangeError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
