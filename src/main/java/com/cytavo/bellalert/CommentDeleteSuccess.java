/*
 * Applies a confirmed comment deletion to the local review tree and own-review list. The comment
 * row is found by its id, the id of its thread is remembered, and the row is removed. If the
 * thread is then left with two rows and its first row is deleted, or private and not owned, the
 * whole thread is dropped and reviewCount falls by one. Listeners get one event whose name joins
 * the tags of the lists that changed, and the dialog is closed on every path.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class CommentDeleteSuccess implements Response.Listener {
    final CommentDeleteTask task;


    CommentDeleteSuccess(final CommentDeleteTask task) {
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
                // Stays empty when no row has the comment id, and the tree event is then
                // suppressed.
                String csId = "";
                for (int i = 0; i < task.detail.reviews.size(); i++) {
                    if (((ReviewData) task.detail.reviews.get(i)).commentId.equals(
                                    task.commentId)) {
                        csId = ((ReviewData) task.detail.reviews.get(i)).reviewId;
                        // Removing and then breaking keeps the index loop valid, and only the
                        // first match is removed.
                        task.detail.reviews.remove(i);
                        break;
                    }
                }

                ArrayList removeReviews = new ArrayList();
                for (int i = 0; i < task.detail.reviews.size(); i++) {
                    if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(csId)) {
                        removeReviews.add((ReviewData) task.detail.reviews.get(i));
                    }
                }

                // Worked case: a thread holds a review row with deleted "1", one comment and its
                // end row. Deleting the comment leaves two rows, and the first is the deleted
                // review, so the whole thread is hidden.
                if (removeReviews.size() == 2 &&
                        ((((ReviewData) removeReviews.get(0)).deleted.equals("1")) ||
                                (
                                        ((ReviewData) removeReviews.get(0)).isPrivate.equals("1") &&
                                                ((ReviewData) removeReviews.get(0)).owner.equals("0")))) {
                    // An iterator is used because several rows are removed in one pass.
                    Iterator<ReviewData> itr = task.detail.reviews.iterator();
                    while (itr.hasNext()) {
                        if (((ReviewData) itr.next()).reviewId.equals(csId)){
                            itr.remove();
                        }
                    }

                    task.detail.reviewCount -= 1;
                }

                // Tags are concatenated, giving "reviewTreeChangedmyReviewChanged" when both lists
                // changed, so listeners must match the joined name.
                String eventTag = "";
                if (!csId.equals("")) {
                    eventTag = "reviewTreeChanged";
                }
                for (int i = 0; i < task.detail.myReviews.size(); i++) {
                    if (((ReviewData) task.detail.myReviews.get(i)).commentId.equals(
                                    task.commentId)) {
                        task.detail.myReviews.remove(i);
                        eventTag += "myReviewChanged";
                        break;
                    }
                }

                // No event fires when neither list held the comment.
                if (!eventTag.equals("")) {
                    task.detail.changeSupport.firePropertyChange(eventTag, false, true);
                }
            } else {
                if (responseStatus.equals("server_error")) {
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
