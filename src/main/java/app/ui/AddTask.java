/*
 * A Runnable that PurchaseReminder posts to a Handler to send the add-item POST through the
 * reminder's queue, with replies routed to AddResponseListener and AddErrorListener.
 */
package app.ui;

import android.app.ProgressDialog;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

class AddTask implements Runnable {
    final PurchaseReminder reminder;
    final String url;
    final Map params;
    final ProgressDialog dialog;

    AddTask(PurchaseReminder reminder, String url, Map params,
               ProgressDialog dialog) {
        this.reminder = reminder;
        this.url = url;
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Request r = new ObjectRequest(Request.Method.POST, url,
                params, new AddResponseListener(this),
                new AddErrorListener(this));
        // Ten-second timeout and zero retries, so a single timeout goes straight to
        // AddErrorListener.
        r.setRetryPolicy(new DefaultRetryPolicy(10000,
                0, 1.0F));
        reminder.queue.add(r);
    }
}
