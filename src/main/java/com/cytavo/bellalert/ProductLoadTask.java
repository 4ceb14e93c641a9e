/*
 * Runnable posted by load that queues the product-detail POST and binds ProductLoadSuccess and
 * ProductLoadError to itself. The refresh flag travels with the task only so the success handler
 * can tell listeners whether this was the first load or a refresh. The dialog lets either handler
 * close the progress display.
 */
package com.cytavo.bellalert;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.ProgressDialog;

import java.util.Map;

import app.ui.AppPrefs;
import app.ui.ObjectRequest;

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
        ObjectRequest request = new ObjectRequest(Request.Method.POST,
                url,
                params,
                new ProductLoadSuccess(this),
                new ProductLoadError(this));
        // With a backoff multiplier of 1.0, every retry waits the same AppPrefs timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                AppPrefs.timeoutMs,
                AppPrefs.retryCount,
                1.0F
        ));
        detail.requestQueue.add(request);
    }
}
