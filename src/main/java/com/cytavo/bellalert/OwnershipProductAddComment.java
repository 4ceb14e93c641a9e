/*
 * Forwards a tap on the add button to AddCommentCallback with the review id of the entry last
 * bound.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The row after a review's comments, with the button that adds a comment to that review.
 */
public class OwnershipProductAddComment extends RelativeLayout {
    Button addButton;

    private AddCommentCallback addCommentCallbacks;

    public interface AddCommentCallback {
        void onAddComment(String reviewId);
    }

    public OwnershipProductAddComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback must be set with setCallbacksAddComment before the first tap, because the
     * listener calls it without checking for null.
     */
    public void bindAddButton(final AlertEntry entry) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reviewId is read when the button is tapped, not when the row is bound.
                addCommentCallbacks.onAddComment(entry.detail.reviewId);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = (Button) findViewById(R.id.addCommentButton);
    }

    public void setCallbacksAddComment(AddCommentCallback callbacks) {
        this.addCommentCallbacks = callbacks;
    }
}
