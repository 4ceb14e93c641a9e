/*
 * Applies a confirmed deletion of the user's own review, using the id from the reply. It counts
 * the comment rows in that thread and clears myReviews. If comments remain, the review row is kept
 * as a deleted notice so the comments still show. Otherwise every row of the thread is removed and
 * reviewCount drops by one. One event fires, named from the changed lists plus "myReviewChanged",
 * or "error" on failure.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class ReviewDeleteSuccess implements Response.Listener {
    final ReviewDeleteTask task;

    ReviewDeleteSuccess(final ReviewDeleteTask task) {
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
            String eventTag = "";
            if (responseStatus.equals("ok")) {
                String revId = response.getString("id");
                int ownerCount = 0;
                for (int i = 0; i < task.detail.reviews.size(); i++) {
                    if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(revId) &&
                            ((ReviewData) task.detail.reviews.get(i)).type.equals("comment")) {
                        ownerCount += 1;
                    }
                }

                // Cleared in both branches, so hasMyReview returns false from here on.
                task.detail.myReviews.clear();
                // A thread with comments keeps its review row with text replaced and nickname and
                // user blanked, marked deleted "1". CommentDeleteSuccess later drops the whole
                // thread when its last comment is removed.
                if (ownerCount != 0) {
                    for (int i = 0; i < task.detail.reviews.size(); i++) {
                        if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(revId) &&
                                ((ReviewData) task.detail.reviews.get(i)).type.equals("review")) {
                            ((ReviewData) task.detail.reviews.get(i)).reviewText = "この感想は削除されました";
                            ((ReviewData) task.detail.reviews.get(i)).deleted = "1";
                            ((ReviewData) task.detail.reviews.get(i)).nickname = "";
                            ((ReviewData) task.detail.reviews.get(i)).userId = "";
                            ((ReviewData) task.detail.reviews.get(i)).spoiler = "0";
                            eventTag = "reviewTreeChanged";
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < task.detail.reviews.size(); i++) {
                        boolean shouldBeRemoved = false;
                        if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(revId)) {
                            // After removing by object, stepping i back rechecks the row that slid
                            // into this index, so adjacent rows of the thread are all removed.
                            task.detail.reviews.remove(task.detail.reviews.get(i));
                            shouldBeRemoved = true;
                            i--;
                        }
                        if (shouldBeRemoved) eventTag = "reviewTreeChanged";
                    }

                    task.detail.reviewCount -= 1;
                }
                // Appended even when no tree row matched, which gives just "myReviewChanged".
                eventTag += "myReviewChanged";
            } else {
                if (responseStatus.equals("server_error")) {
                    task.detail.errorMessage = task.detail.serverErrorText;
                } else {
                    task.detail.errorMessage = task.detail.fallbackErrorText;
                }
                eventTag = "error";
            }

            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
            task.detail.changeSupport.firePropertyChange(eventTag, false, true);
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
