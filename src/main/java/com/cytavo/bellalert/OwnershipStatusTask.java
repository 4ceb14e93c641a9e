/*
 * Runnable posted by changePurchase that sends the purchase-status POST and routes the reply to
 * OwnershipStatusSuccess or OwnershipStatusError. It keeps the status and date it sent, because
 * the success handler copies those values into purchase rather than reading them from the reply.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

class OwnershipStatusTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final String status;
    /**
     * May be empty, in which case the success handler keeps the previous purchase date.
     */
    final String purchaseDate;
    final ProgressDialog dialog;

    OwnershipStatusTask(final ProductDetail2 detail,
                        final String url,
                        final Map params,
                        final String status,
                        final String purchaseDate,
                        final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.status = status;
        this.purchaseDate = purchaseDate;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new OwnershipStatusSuccess(this),
                new OwnershipStatusError(this));
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
