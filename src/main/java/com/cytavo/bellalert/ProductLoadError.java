/*
 * Handles a failed product-detail load. It clears busy so load or other requests can run again,
 * closes the progress dialog if it is still showing, and shows a long error toast. No load event
 * fires, so listeners keep their current data.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.widget.Toast;

class ProductLoadError implements Response.ErrorListener {
    final ProductLoadTask task;

    ProductLoadError(final ProductLoadTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.detail.busy = false;
        if (task.dialog.isShowing()) {
            task.dialog.dismiss();
        }

        CharSequence text = "通信エラー";
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(task.detail.context, text, duration).show();
    }
}
