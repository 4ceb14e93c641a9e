/*
 * A Runnable that PurchaseReminder posts to a Handler to send the search POST through the
 * reminder's queue, with replies routed to SearchResponseListener and SearchErrorListener.
 */
package app.ui;

import android.app.ProgressDialog;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class SearchTask implements Runnable {
    final PurchaseReminder reminder;
    final String url;
    final Map params;
    final ProgressDialog dialog;

    SearchTask(PurchaseReminder reminder, String url, Map params,
               ProgressDialog dialog) {
        this.reminder = reminder;
        this.url = url;
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Request r = new ObjectRequest(Request.Method.POST, url,
                params, new SearchResponseListener(this),
                new SearchErrorListener(this));
        // Thirty-second timeout with AppPrefs.retryCount retries; a multiplier of 1.0 keeps each
        // retry's timeout at thirty seconds.
        r.setRetryPolicy(new DefaultRetryPolicy(30000,
                AppPrefs.retryCount, 1.0F));
        reminder.queue.add(r);
    }
}
