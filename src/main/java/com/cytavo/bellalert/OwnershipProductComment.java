/*
 * Fills a comment row from an AlertEntry's detail and turns its three buttons into calls on the
 * callbacks. The name button passes the commenter's user id to GoToShelfCallback. The edit and
 * delete buttons are shown and wired only when the detail marks the comment as the user's own.
 * Each callback is set through its setter and must be set before its button can be tapped.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

/**
 * One comment under a review on the product screen; the commenter's own comments can be edited
 * and deleted.
 */
public class OwnershipProductComment extends RelativeLayout {
    Button userNameButton;
    TextView commentView, postDateView;
    IconButton editButton, deleteButton;

    private GoToShelfCallback goToShelfCallbacks;
    private EditCommentCallback editCommentCallbacks;
    private DeleteCommentCallback deleteCommentCallbacks;

    public interface GoToShelfCallback {
        void onGoToShelf(String userId);
    }
    public interface EditCommentCallback {
        void onEditComment(String reviewId, String commentId, String comment);
    }
    public interface DeleteCommentCallback {
        void onDeleteComment(String commentId);
    }

    public OwnershipProductComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every listener reads entry.detail when it is tapped, so it uses that entry's values at that
     * moment.
     */
    public void bindComment(final AlertEntry entry) {
        userNameButton.setText(entry.detail.nickname);
        userNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShelfCallbacks.onGoToShelf(entry.detail.userId);
            }
        });
        commentView.setText(entry.detail.reviewText);
        // published is formatted with ProductDetail2.formatDateTime.
        postDateView.setText(ProductDetail2.formatDateTime(entry.detail.published));
        // Only owner "1" shows the buttons; any other value hides them.
        if (entry.detail.owner.equals("1")) {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current text goes along with both ids so the editor can start from it.
                    editCommentCallbacks.onEditComment(entry.detail.reviewId, entry.detail.commentId, entry.detail.reviewText);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCommentCallbacks.onDeleteComment(entry.detail.commentId);
                }
            });
        } else {
            // GONE also frees their space. Listeners set by an earlier bind remain, but a hidden
            // button cannot be tapped.
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userNameButton = (Button) findViewById(R.id.userName);
        commentView = (TextView) findViewById(R.id.comment);
        postDateView = (TextView) findViewById(R.id.postDate);
        editButton = (IconButton) findViewById(R.id.editButton);
        deleteButton = (IconButton) findViewById(R.id.deleteButton);
    }

    public void setCallbacksGoToShelf(GoToShelfCallback callbacks) {
        this.goToShelfCallbacks = callbacks;
    }
    public void setCallbacksEditComment(EditCommentCallback callbacks) {
        this.editCommentCallbacks = callbacks;
    }
    public void setCallbacksDeleteComment(DeleteCommentCallback callbacks) {
        this.deleteCommentCallbacks = callbacks;
    }
}
