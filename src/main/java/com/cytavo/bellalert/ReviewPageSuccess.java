/*
 * Appends one more page of review-tree rows from a JSON array reply to the shared list and
 * advances reviewPage. An empty page sets reviewCount to 999999, which loadMoreReviews treats as
 * the end, so no further pages are requested. "reviewTreeChanged" fires in both cases.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONArray;

class ReviewPageSuccess implements Response.Listener {
    final ReviewPageTask task;

    ReviewPageSuccess(final ReviewPageTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        // The cast matches the ArrayRequest that ReviewPageTask sends. The other handlers expect
        // an object.
        handleResponse((JSONArray) response);
    }

    public void handleResponse(JSONArray response) {
        task.detail.busy = false;
        try {
            if (response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    ReviewData data = new ReviewData(response.getJSONObject(i));
                    task.detail.reviews.add(data);
                }
            } else {
                task.detail.reviewCount = 999999;
            }
            // Advanced even on an empty page.
            task.detail.reviewPage++;
            task.detail.changeSupport.firePropertyChange("reviewTreeChanged", false, true);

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
