/*
 * Applies the reply to a comment post or edit. An empty commentId on the task means a new comment.
 * A ReviewData row is then built from the reply's comment and user objects and inserted before the
 * "end" row of its thread. It is also added to myReviews when the user's own published review
 * heads that thread. A non-empty commentId means an edit, and the text of each matching row is
 * replaced. One event then fires, named from the tags of the changed lists plus "CommentPosted",
 * or "error" on failure.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class CommentPostSuccess implements Response.Listener {
    final CommentPostTask task;

    CommentPostSuccess(final CommentPostTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        task.detail.busy = false;
        String responseStatus = "";
        String eventTag = "";
        try {
            responseStatus = response.getString("response_status");
            if (responseStatus.equals("ok")) {
                // Empty exactly when postComment chose the post_comment URL, because both use the
                // same test.
                if (task.commentId.equals("")) {
                    JSONObject commentDetail = response.getJSONObject("comment");
                    JSONObject detail = commentDetail.getJSONObject("Comment");
                    JSONObject user = commentDetail.getJSONObject("User");

                    ReviewData data = new ReviewData();
                    // The thread id and text come from the task, so the row shows the
                    // newline-stripped text that was actually sent.
                    data.reviewId = task.reviewId;
                    data.commentId = response.getString("comment_id");
                    data.type = "comment";
                    data.userId = user.getString("id");
                    data.reviewText = task.comment;
                    data.draft = "";
                    data.rate = "0";
                    data.spoiler = "0";
                    data.isPrivate = "0";
                    data.deleted = "0";
                    data.published = detail.getString("created");
                    data.nickname = user.getString("nickname");
                    data.owner = "1";
                    data.shortenLevel = "0";

                    for (int i = 0; i < task.detail.reviews.size(); i++) {
                        // Inserting at the end row's index places the comment after the thread's
                        // existing comments. For example, with the review at 4, a comment at 5 and
                        // the end row at 6, the new row goes to 6 and the end row moves to 7.
                        if (((ReviewData) task.detail.reviews.get(i)).reviewId.equals(task.reviewId) &&
                                ((ReviewData) task.detail.reviews.get(i)).type.equals("end")) {
                            task.detail.reviews.add(i, data);
                            eventTag = "reviewTreeChanged";
                            break;
                        }
                    }

                    // hasMyReview also requires the own review to be published and not deleted.
                    // Comments on an unpublished own review therefore reach only the tree.
                    if (task.detail.hasMyReview() &&
                            ((ReviewData) task.detail.myReviews.get(0)).reviewId.equals(
                                            task.reviewId)) {
                        // Adding at size() appends the comment after the own review and its
                        // earlier comments.
                        task.detail.myReviews.add(task.detail.myReviews.size(), data);
                        eventTag += "myReviewChanged";
                    }
                } else {
                    for (int i = 0; i < task.detail.reviews.size(); i++) {
                        if (((ReviewData) task.detail.reviews.get(i)).commentId.equals(
                                        task.commentId)) {
                            ((ReviewData) task.detail.reviews.get(i)).reviewText = task.comment;
                            eventTag = "reviewTreeChanged";
                            break;
                        }
                    }

                    if (task.detail.hasMyReview()) {
                        for (int i = 0; i < task.detail.myReviews.size(); i++) {
                            // There is no break here, so every own-list row with this id is
                            // updated.
                            if (((ReviewData) task.detail.myReviews.get(i)).commentId.equals(
                                    task.commentId)) {
                                ((ReviewData) task.detail.myReviews.get(i)).reviewText = task.comment;
                                eventTag += "myReviewChanged";
                            }
                        }
                    }
                }
                // Appended on every "ok", so the event name is never empty. When only the tree
                // held the row, the name is "reviewTreeChangedCommentPosted".
                eventTag += "CommentPosted";
            } else {
                // Only the "error" status carries a server message. Other failures use the shared
                // texts.
                if (responseStatus.equals("error")) {
                    task.detail.errorMessage = response.getString("message");
                } else if (responseStatus.equals("server_error")) {
                    task.detail.errorMessage = task.detail.serverErrorText;
                } else {
                    task.detail.errorMessage = task.detail.fallbackErrorText;
                }
                eventTag = "error";
            }

            // The dialog closes before the event fires, so listeners run after it is gone.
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
