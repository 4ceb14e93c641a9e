/*
 * Completes loadWholeReview. On "ok" the full text from the reply replaces the text of the row at
 * the index captured when the request was made. That row's shortenLevel becomes "9", so
 * loadWholeReview does nothing for it afterwards. A failure sets errorMessage and fires "error".
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class WholeReviewSuccess implements Response.Listener {
    final WholeReviewTask task;

    WholeReviewSuccess(final WholeReviewTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        task.detail.busy = false;
        try {
            String responseStatus = response.getString("response_status");
            if (responseStatus.equals("ok")) {
                ((ReviewData) task.detail.reviews.get(task.index)).reviewText = response.getString
                        ("review");
                ((ReviewData) task.detail.reviews.get(task.index)).shortenLevel = "9";
                // Listeners redraw the tree from this event to show the full text.
                task.detail.changeSupport.firePropertyChange("reviewTreeChanged", false, true);
            } else {
                if (responseStatus.equals("error")) {
                    // This reply carries its message under "error", not "message" as the other
                    // handlers read it.
                    task.detail.errorMessage = response.getString("error");
                } else if (responseStatus.equals("server_error")) {
                    task.detail.errorMessage = task.detail.serverErrorText;
                } else {
                    task.detail.errorMessage = task.detail.fallbackErrorText;
                }
                task.detail.changeSupport.firePropertyChange("error", false, true);
            }

            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
            CharSequence text = "通信データエラー";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(task.detail.context, text, duration).show();
        }
    }
}
