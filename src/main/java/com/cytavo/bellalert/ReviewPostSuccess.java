/*
 * Applies the reply to saveReview. If an own entry already exists, it updates that entry and the
 * matching "review" row of the tree. Otherwise it builds a new "review" row with its "end" row and
 * puts them at the top of the tree as a new thread. The event name joins the changed lists plus
 * "myReviewChanged". For any non-ok status the name stays "error" and errorMessage is set, and the
 * server's own message is used only for the "error" status.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class ReviewPostSuccess implements Response.Listener {
    final ReviewPostTask task;

    ReviewPostSuccess(final ReviewPostTask task) {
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
            String eventTag = "error";
            if (responseStatus.equals("ok")) {
                String id = response.getString("id");
                String uid = response.getString("user_id");
                String publishedDate = response.getString("published");
                // Cleared on "ok" so the tags below build the event name from nothing.
                eventTag = "";

                if (task.detail.myReviews.size() > 0) {
                    ReviewData firstData = (ReviewData) task.detail.myReviews.get(0);
                    firstData.reviewText = task.review;
                    // The own entry keeps the posted text as its draft as well, while the tree row
                    // below gets an empty draft.
                    firstData.draft = task.review;
                    firstData.rate = task.rate;
                    firstData.spoiler = task.spoiler;
                    firstData.isPrivate = task.isPrivate;
                    // The publish date comes from the reply, so hasMyReview turns true once the
                    // server returns a real date.
                    firstData.published = publishedDate;

                    // Only the first "review" row with this id changes. Its comment rows and end
                    // row are left alone.
                    for (int i = 0; i < task.detail.reviews.size(); i++) {
                        if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(id) &&
                                ((ReviewData) task.detail.reviews.get(i)).type.equals("review")) {
                            ((ReviewData) task.detail.reviews.get(i)).reviewText = task.review;
                            ((ReviewData) task.detail.reviews.get(i)).draft = "";
                            ((ReviewData) task.detail.reviews.get(i)).rate = task.rate;
                            ((ReviewData) task.detail.reviews.get(i)).spoiler = task.spoiler;
                            ((ReviewData) task.detail.reviews.get(i)).isPrivate = task.isPrivate;
                            ((ReviewData) task.detail.reviews.get(i)).published = publishedDate;
                            eventTag = "reviewTreeChanged";
                            break;
                        }
                    }
                } else {
                    ReviewData data = new ReviewData();
                    data.reviewId = id;
                    data.commentId = "";
                    data.type = "review";
                    data.userId = uid;
                    data.reviewText = task.review;
                    data.rate = task.rate;
                    data.spoiler = task.spoiler;
                    data.isPrivate = task.isPrivate;
                    data.deleted = "0";
                    data.published = publishedDate;
                    data.nickname = task.detail.nickname;
                    data.owner = "1";
                    data.shortenLevel = "0";
                    // Adding at index 0 and then 1 puts the review first with its end row right
                    // after it. CommentPostSuccess relies on this layout to insert comments before
                    // the end row.
                    task.detail.reviews.add(0, data);

                    ReviewData endData = new ReviewData();
                    endData.reviewId = id;
                    endData.commentId = "";
                    endData.type = "end";
                    endData.userId = "";
                    endData.reviewText = "";
                    endData.rate = "";
                    endData.spoiler = "0";
                    endData.isPrivate = "0";
                    endData.deleted = "0";
                    endData.published = "0000-00-00 00:00:00";
                    endData.nickname = "";
                    endData.owner = "0";
                    endData.shortenLevel = "0";
                    task.detail.reviews.add(1, endData);

                    eventTag = "reviewTreeChanged";
                }
                // A first review gives "reviewTreeChangedmyReviewChanged". An update whose tree
                // row is not loaded gives just "myReviewChanged".
                eventTag += "myReviewChanged";
            } else if (responseStatus.equals("error")) {
                task.detail.errorMessage = response.getString("message");
            } else if (responseStatus.equals("server_error")) {
                task.detail.errorMessage = task.detail.serverErrorText;
            } else {
                task.detail.errorMessage = task.detail.fallbackErrorText;
            }

            // Here the event fires before the dialog closes.
            task.detail.changeSupport.firePropertyChange(eventTag, false, true);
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
