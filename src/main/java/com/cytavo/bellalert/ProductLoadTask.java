package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

/**
 * Sends the product detail request built by ProductDetail2.load with the shared timeout and retry
 * settings.
 */
class ProductLoadTask implements Runnable {
    final ProductDetail2 detail;
    final String url;
    final Map params;
    final boolean refresh;
    final ProgressDialog dialog;

    ProductLoadTask(final ProductDetail2 detail,
                    final String url,
                    final Map params,
                    final boolean refresh,
                    final ProgressDialog dialog) {
        this.detail = detail;
        this.url = url;
        this.params = params;
        this.refresh = refresh;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The 1 passed as the first argument is the same in every task here.
        ObjectRequest request = new ObjectRequest(1,
                url,
                params,
                new ProductLoadSuccess(this),
                new ProductLoadError(this));
        // The timeout and retry count come from AppPrefs; the 1.0F factor is the same for every
        // request here.
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
