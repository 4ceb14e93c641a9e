/*
 * Handles the reply to an auto-save POST. On "ok" it records the saved draft locally, either by
 * creating a placeholder own-review entry that carries the server's review id or by updating the
 * first entry in myReviews, and then fires the saved event followed by the saving-stopped event.
 * Any other status sets errorMessage and fires "error". A JSON or cast failure still ends the
 * saving state and shows a toast.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class AutoSaveSuccess implements Response.Listener {
    final AutoSaveTask task;

    AutoSaveSuccess(final AutoSaveTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        // Cleared first so a later request can start even if parsing below throws.
        task.detail.busy = false;
        // "2" marks a finished save, and autoSaveReview sets "1" when a save starts. This runs
        // before the status is read, so a server-reported failure also ends at "2".
        task.detail.autoSaveState = "2";
        try {
            String responseStatus = response.getString("response_status");
            if (responseStatus.equals("ok")) {
                if (task.detail.myReviews.size() == 0) {
                    // The placeholder has a zero published date and empty text, so hasMyReview
                    // stays false for it until a real post sets a publish date.
                    ReviewData data = new ReviewData();
                    data.reviewId = response.getString("review_id");
                    data.commentId = "";
                    data.type = "review";
                    data.userId = "";
                    data.reviewText = "";
                    data.draft = task.draft;
                    data.rate = "";
                    data.spoiler = "0";
                    data.isPrivate = "0";
                    data.deleted = "0";
                    data.published = "0000-00-00 00:00:00";
                    data.nickname = "";
                    data.owner = "1";
                    data.shortenLevel = "0";
                    task.detail.myReviews.add(data);
                } else {
                    ((ReviewData) task.detail.myReviews.get(0)).draft = task.draft;
                }
                task.detail.autoSaveMessage = response.getString("message");
                // The saved event fires before the saving-stopped event, so listeners can read
                // autoSaveMessage before the saving state ends.
                task.detail.changeSupport.firePropertyChange("OwnershipAutoSaved", false, true);
                task.detail.changeSupport.firePropertyChange("OwnershipAutoSaving", true, false);
            } else {
                if (responseStatus.equals("server_error")) {
                    task.detail.errorMessage = task.detail.serverErrorText;
                } else {
                    task.detail.errorMessage = task.detail.fallbackErrorText;
                }
                task.detail.changeSupport.firePropertyChange("error", false, true);
                task.detail.changeSupport.firePropertyChange("OwnershipAutoSaving", true, false);
            }
        } catch (Exception e) {
            task.detail.changeSupport.firePropertyChange("OwnershipAutoSaving", true, false);
            e.printStackTrace();
            CharSequence text = "通信データエラー";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(task.detail.context, text, duration).show();
        }
    }
}
