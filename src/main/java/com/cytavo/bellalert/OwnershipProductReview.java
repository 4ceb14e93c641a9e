/*
 * Binds one review entry into a row: author button, spoiler badge, post date, star rating, an edit
 * button on the viewer's own review, and the review text, which may be hidden behind a spoiler tap
 * or clipped to five lines. Deleted reviews, and private ones the viewer does not own, collapse to
 * one placeholder message and return early. Taps go to listeners the host registers through the
 * setCallbacks methods, since bindReview registers none; spoiler and full-text taps pass the row
 * position so the host can update the entry and rebind.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OwnershipProductReview extends RelativeLayout {
    Button userNameButton, editButton;
    RatingBar ratingBarView;
    TextView spoilerView, postDateView, reviewView;
    Button revealButton;
    Context context;

    /**
     * Callbacks of the review actions
     */
    private GoToShelfListener goToShelfCallbacks;
    private RevealSpoilerListener revealSpoilerCallbacks;
    private EditReviewListener editReviewCallbacks;
    private SetShortenListener shortenCallbacks;
    private ShowWholeReviewListener showWholeReviewCallbacks;

    public interface GoToShelfListener {
        void onGoToShelf(String userId);
    }
    public interface RevealSpoilerListener {
        void onRevealSpoiler(String reviewId, boolean flagged, int viewPosition);
    }
    public interface EditReviewListener {
        void onShowDetail(int tab);
    }
    public interface SetShortenListener {
    }
    public interface ShowWholeReviewListener {
        void onShowWholeReview(int viewPosition);
    }

    public OwnershipProductReview(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }
    public void bindReview(final AlertEntry entry, final int position) {
        // Flags are strings compared with "1"; deleted wins over private when picking the message,
        // and the owner still sees a private review normally.
        if (entry.detail.deleted .equals("1") || (entry.detail.isPrivate.equals("1") && !entry.detail.owner.equals("1"))) {
            userNameButton.setVisibility(View.GONE);
            spoilerView.setVisibility(View.GONE);
            postDateView.setVisibility(View.GONE);
            ratingBarView.setVisibility(View.GONE);
            if (entry.detail.deleted.equals("1")) {
                reviewView.setText("この感想は削除されました");
            } else {
                reviewView.setText("この感想は非公開になりました");
            }
            revealButton.setVisibility(View.GONE);
            return;
        }
        userNameButton.setText(entry.detail.nickname);
        userNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShelfCallbacks.onGoToShelf(entry.detail.userId);
            }
        });
        // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
        if (entry.detail.spoiler.equals("1")) {
            spoilerView.setVisibility(View.VISIBLE);
            spoilerView.setText("ネタバレ");
        } else {
            spoilerView.setVisibility(View.INVISIBLE);
        }
        postDateView.setText(ProductDetail2.formatDate(entry.detail.published));
        // rate must be an integer string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        ratingBarView.setRating(Integer.parseInt(entry.detail.rate));
        if (entry.detail.owner.equals("1")) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editReviewCallbacks.onShowDetail(1);
                }
            });
        } else {
            editButton.setVisibility(View.GONE);
        }
        // For a spoiler, flagged picks between the black and plain-BG text colors, and a tap asks
        // the host to invert flagged for this reviewId and position; a non-spoiler row resets both
        // color and listener so no spoiler state from an earlier bind remains.
        if (entry.detail.spoiler.equals("1")) {
            if (entry.detail.flagged) {
                reviewView.setTextColor(getResources().getColor(R.color.baColorBlack));
            } else {
                reviewView.setTextColor(getResources().getColor(R.color.baColorPlainBG));
            }
            reviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revealSpoilerCallbacks.onRevealSpoiler(entry.detail.reviewId, !entry.detail.flagged, position);
                }
            });
        } else {
            reviewView.setTextColor(getResources().getColor(R.color.baColorBlack));
            reviewView.setOnClickListener(null);
        }
        reviewView.setText(entry.detail.reviewText);

        // Shorten levels 1 and 2 both clip to five lines and show the reveal button; any other
        // value shows every line and hides the button while keeping its space.
        boolean shorten;
        shorten = (entry.detail.shortenLevel.equals("1") || entry.detail.shortenLevel.equals("2"));
        if (shorten) {
            //長い感想は5行に縮め，全文表示ボタンを出す
            reviewView.setMaxLines(5);
            revealButton.setVisibility(View.VISIBLE);
            revealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWholeReviewCallbacks.onShowWholeReview(position);
                }
            });
        } else {
            revealButton.setVisibility(View.INVISIBLE);
            reviewView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindReview writes to all of these, so it must run after this lookup.
        userNameButton = (Button) findViewById(R.id.userName);
        spoilerView = (TextView) findViewById(R.id.spoiler);
        postDateView = (TextView) findViewById(R.id.postDate);
        ratingBarView = (RatingBar) findViewById(R.id.ratingBar);
        editButton= (Button) findViewById(R.id.editButton);
        reviewView = (TextView) findViewById(R.id.review);
        revealButton = (Button) findViewById(R.id.revealButton);
    }

    /**
     * The edit tap always requests tab 1.
     */
    public void setCallbacksEditReview(EditReviewListener callbacks) {
        this.editReviewCallbacks = callbacks;
    }
    public void setCallbacksGoToShelf(GoToShelfListener callbacks) {
        this.goToShelfCallbacks = callbacks;
    }
    public void setCallbacksRevealSpoiler(RevealSpoilerListener callbacks) {
        this.revealSpoilerCallbacks = callbacks;
    }
    public void setCallbacksSetShorten(SetShortenListener callbacks) {
        this.shortenCallbacks = callbacks;
    }
    public void setCallbacksShowWholeReview(ShowWholeReviewListener callbacks) {
        this.showWholeReviewCallbacks = callbacks;
    }
}
