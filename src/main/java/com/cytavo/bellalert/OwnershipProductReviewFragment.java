/*
 * Shows and edits the user's own review of a product held by the hosting OwnershipProduct,
 * together with the comments under it. The review is the first entry of productModel.myReviews and
 * the comments are the entries after it. loadComments rebuilds the comment rows and calls
 * loadReview, which refills the review text, counter, rating, switches, post date and buttons. A
 * listener registered on productModel in onActivityCreated reloads everything when the review list
 * changes and locks the post button while auto-saving; onDestroyView removes it. Dialogs opened
 * here report back through the callback methods, which update the shown date and review text.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.widget.IconButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Registers itself as the target fragment of the dialogs it opens, whose results arrive through
 * the interface methods below.
 */
public class OwnershipProductReviewFragment extends Fragment implements OwnershipProductComment.EditCommentCallback, OwnershipProductComment.DeleteCommentCallback, DateTimePickerDialog.DateTimeListener, ReviewDialog.ReviewListener {

    /**
     * The arguments are an empty bundle; all data comes from the host activity.
     */
    public static OwnershipProductReviewFragment newInstance() {
        OwnershipProductReviewFragment fragment = new OwnershipProductReviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept from onCreateView so onActivityCreated can look up the child views.
     */
    View rootView;
    /**
     * Host activity, set in onActivityCreated; every refresh reads productModel through it.
     */
    OwnershipProduct product;
    TextView autoSaveMessage;
    TextView reviewText;
    Button postButton;
    TextView counter;
    RatingBar ratingBar;
    Switch spoilerSwitch;
    Switch privateSwitch;
    TextView postDateView;
    IconButton editButton;
    LinearLayout commentTree;
    Button addCommentButton;
    Button deleteReviewButton;
    /**
     * Kept so onDestroyView can remove the same instance that was added.
     */
    PropertyChangeListener changeListener;

    private void updateCounter(String review) {
        // Runs of three or more line breaks are counted as two, e.g. "a", four breaks, "b" counts
        // as 4 characters instead of 6.
        review = review.replaceAll("\n{3,}", "\n\n");
        int length = review.length();
        String text = String.valueOf(length) + "/10000";
        counter.setText(text);
        // Three colour bands: up to 9000 characters, 9001 to 10000, and over 10000, where the
        // count passes the limit shown.
        if (length <= 9000) {
            counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorAdd));
        } else if (length > 9000 && length <= 10000) {
            counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorAmazon));
        } else {
            counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorDelete));
        }
    }

    private void loadComments() {
        // Rows are cleared first so that repeated loads do not duplicate comments.
        commentTree.removeAllViews();
        loadReview();
        if (product.productModel.myReviews.size() > 0) {
            // Index 0 is the user's own review, read by loadReview, so comments start at index 1;
            // entries of type "end" produce no row.
            for (int i = 1; i < product.productModel.myReviews.size(); i++) {
                ReviewData review = product.productModel.myReviews.get(i);
                if (!review.type.equals("end")) {
                    // Rows are inflated with no parent and added to commentTree at the end of each
                    // pass.
                    View view = product.getLayoutInflater().inflate(R.layout.ownership_product_detail_comment_item, null);
                    Button userNameButton = (Button) view.findViewById(R.id.userName);
                    TextView commentText = (TextView) view.findViewById(R.id.comment);
                    TextView postDateView = (TextView) view.findViewById(R.id.postDate);
                    IconButton editCommentButton = (IconButton) view.findViewById(R.id.editButton);
                    IconButton deleteCommentButton = (IconButton) view.findViewById(R.id.deleteButton);
                    userNameButton.setText(review.nickname);
                    // The name button opens OwnershipShelf for the commenter's userId with shelfId
                    // "0".
                    userNameButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(product, OwnershipShelf.class);
                            intent.putExtra("userId", review.userId);
                            intent.putExtra("shelfId", "0");
                            startActivity(intent);
                        }
                    });
                    commentText.setText(review.reviewText);
                    // Only rows whose owner is "1" get working edit and delete buttons; other rows
                    // hide both with GONE, so they take no space.
                    if (review.owner.equals("1")) {
                        editCommentButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                FragmentManager fragmentManager = product.getSupportFragmentManager();
                                // The edit dialog receives the comment's ids and current text and
                                // reports to this fragment as its target.
                                OwnershipCommentDialog dialog = new OwnershipCommentDialog();
                                dialog.setTargetFragment(OwnershipProductReviewFragment.this, 0);
                                Bundle bundle = new Bundle();
                                bundle.putString("reviewId", review.reviewId);
                                bundle.putString("commentId", review.commentId);
                                bundle.putString("comment", review.reviewText);
                                dialog.setArguments(bundle);
                                dialog.show(fragmentManager, "commentDialog");
                            }
                        });
                        deleteCommentButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                FragmentManager fragmentManager = product.getSupportFragmentManager();
                                OwnershipProduct.DeleteCommentDialog dialog = new OwnershipProduct.DeleteCommentDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", review.commentId);
                                dialog.setArguments(bundle);
                                dialog.show(fragmentManager, "deleteCommentDialog");
                            }
                        });
                    } else {
                        editCommentButton.setVisibility(View.GONE);
                        deleteCommentButton.setVisibility(View.GONE);
                    }
                    postDateView.setText(ProductDetail2.formatDateTime(review.published));
                    commentTree.addView(view);
                }
            }
        }
        // Adding a comment is offered only when the user has a review of their own.
        if (product.productModel.hasMyReview()) {
            addCommentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With an empty nickname the nickname dialog opens first, tagged with the
                    // comment type; otherwise an empty commentId and text open the comment dialog
                    // for a new comment on review 0.
                    if (product.productModel.nickname.equals("")) {
                        FragmentManager fragmentManager = product.getSupportFragmentManager();
                        OwnershipProduct.NicknameDialog dialog = new OwnershipProduct.NicknameDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "コメント");
                        dialog.setArguments(bundle);
                        dialog.show(fragmentManager, "profileDialog");
                    } else {
                        FragmentManager fragmentManager = product.getSupportFragmentManager();
                        OwnershipCommentDialog dialog = new OwnershipCommentDialog();
                        dialog.setTargetFragment(OwnershipProductReviewFragment.this, 0);
                        Bundle bundle = new Bundle();
                        bundle.putString("reviewId", product.productModel.myReviews.get(0).reviewId);
                        bundle.putString("commentId", "");
                        bundle.putString("comment", "");
                        dialog.setArguments(bundle);
                        dialog.show(fragmentManager, "commentDialog");
                    }
                }
            });
            addCommentButton.setVisibility(View.VISIBLE);
        } else {
            addCommentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the view is kept in rootView for onActivityCreated.
        View view = inflater.inflate(R.layout.ownership_product_detail_review, null);
        rootView = view;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs this screen name to Firebase Analytics each time the fragment is created.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "商品別所有管理設定：感想", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in onActivityCreated so model events no longer refresh a
        // destroyed view.
        product.productModel.removeListener(changeListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an OwnershipProduct; the views are looked up here,
        // after onCreateView has set rootView.
        product = (OwnershipProduct) getActivity();
        autoSaveMessage = rootView.findViewById(R.id.autoSaveMassage);
        reviewText = rootView.findViewById(R.id.review);
        postButton = rootView.findViewById(R.id.postButton);
        counter = rootView.findViewById(R.id.counter);
        ratingBar = rootView.findViewById(R.id.rate);
        spoilerSwitch = rootView.findViewById(R.id.spoilerSwitch);
        privateSwitch = rootView.findViewById(R.id.privateSwitch);
        postDateView = rootView.findViewById(R.id.postDate);
        editButton = rootView.findViewById(R.id.editButton);
        commentTree = rootView.findViewById(R.id.commentTree);
        addCommentButton = rootView.findViewById(R.id.addCommentButton);
        deleteReviewButton = rootView.findViewById(R.id.deleteButton);

        changeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                String propName = propertyChangeEvent.getPropertyName();
                // Names are matched with contains, so any property whose name includes these
                // markers triggers the branch; both checks run for every event.
                if (propName.contains("myReviewChanged")) {
                    loadComments();
                }
                if (propName.contains("OwnershipAutoSaving")) {
                    // The new value is unboxed as a boolean: true disables and greys the post
                    // button with the saving label, and false restores it as the post action.
                    boolean flag = (boolean) propertyChangeEvent.getNewValue();
                    if (flag) {
                        postButton.setEnabled(false);
                        postButton.setText("自動保存中");
                        postButton.setBackgroundColor(ContextCompat.getColor(product, R.color.baColorDisabled));
                        postButton.setTextColor(ContextCompat.getColor(product, R.color.baColorBlack));
                    } else {
                        postButton.setEnabled(true);
                        postButton.setText("投稿");
                        postButton.setBackgroundColor(ContextCompat.getColor(product, R.color.baColorAdd));
                        postButton.setTextColor(ContextCompat.getColor(product, R.color.baColorWhite));
                    }
                }
            }
        };
        // The listener is added each time the view is created and removed with the view.
        product.productModel.addListener(changeListener);

        // First fill of the review and comments, done after the listener is in place.
        loadComments();
    }

    @Override
    public void onDeleteComment(String commentId) {
        FragmentManager fragmentManager = product.getSupportFragmentManager();
        OwnershipProduct.DeleteCommentDialog dialog = new OwnershipProduct.DeleteCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", commentId);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "deleteCommentDialog");
    }

    @Override
    public void onEditComment(String reviewId, String commentId, String text) {

    }

    public static class DeleteReviewDialog extends DialogFragment {

        /**
         * Dismissed on pause, so the dialog does not outlive the screen going to the background or
         * being recreated.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final OwnershipProduct product = (OwnershipProduct) getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("感想の削除").setMessage("この感想を削除しますか？").setPositiveButton("削除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming hands deletion to productModel.deleteReview; cancel only closes
                    // the dialog.
                    product.productModel.deleteReview();
                    dismiss();
                }
            }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            return dialog;
        }
    }

    public void loadReview() {
        ReviewData review = new ReviewData();
        // Falls back to an empty ReviewData when the list is empty or entry 0 is marked deleted
        // "1"; later reads of draft, rate and flags use that object.
        if (product.productModel.myReviews.size() > 0 && !product.productModel.myReviews.get(0).deleted.equals("1")) {
            review = product.productModel.myReviews.get(0);
        }
        // The grey placeholder appears only when there is no own review and no draft; otherwise
        // the draft is shown in black.
        if (!product.productModel.hasMyReview() && review.draft.equals("")) {
            reviewText.setText("ここをタップして感想を入力");
            reviewText.setTextColor(ContextCompat.getColor(product, R.color.baColorGrayOut));
        } else {
            reviewText.setText(review.draft);
            reviewText.setTextColor(ContextCompat.getColor(product, R.color.baColorBlack));
        }
        // Tapping the text asks for a nickname first if none is set; otherwise a ReviewDialog
        // opens and returns its text through onReviewSaved.
        reviewText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (product.productModel.nickname.equals("")) {
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    OwnershipProduct.NicknameDialog dialog = new OwnershipProduct.NicknameDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "感想");
                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "profileDialog");
                } else {
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    ReviewDialog reviewDialog = new ReviewDialog();
                    reviewDialog.setTargetFragment(OwnershipProductReviewFragment.this, 0);
                    reviewDialog.show(fragmentManager, "reviewDialog");
                }
            }
        });
        // Without an own review the counter starts from zero, even if a draft exists.
        if (product.productModel.hasMyReview()) {
            updateCounter(review.draft);
        } else {
            updateCounter("");
        }
        postButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (product.productModel.nickname.equals("")) {
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    OwnershipProduct.NicknameDialog dialog = new OwnershipProduct.NicknameDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "感想");
                    dialog.setArguments(bundle);
                    dialog.show(fragmentManager, "profileDialog");
                } else {
                    // The shown date is turned back into hyphen form before posting, so "Y年M月D日"
                    // becomes "Y-M-D"; an empty date is sent as empty.
                    String dateText = postDateView.getText().toString();
                    if (!dateText.equals("")) {
                        dateText = dateText.replace("日", "");
                        dateText = dateText.replaceAll("[年月]", "-");
                    }
                    // Posts the draft held at myReviews[0], or an empty draft when there is no
                    // entry yet. The rating is rounded to a whole number, and the switches are
                    // sent as "1" or "0".
                    String draft = product.productModel.myReviews.size() > 0 ? product.productModel.myReviews.get(0).draft : "";
                    product.productModel.saveReview(draft, String.valueOf(Math.round(ratingBar.getRating())), spoilerSwitch.isChecked() ? "1" : "0", privateSwitch.isChecked() ? "1" : "0", dateText);
                }
            }
        });
        if (product.productModel.hasMyReview()) {
            // rate is held as integer text; each switch is on only for the value "1".
            ratingBar.setRating(Integer.parseInt(review.rate));
            spoilerSwitch.setChecked(review.spoiler.equals("1") ? true : false);
            privateSwitch.setChecked(review.isPrivate.equals("1") ? true : false);
        } else {
            ratingBar.setRating(0);
            spoilerSwitch.setChecked(false);
            privateSwitch.setChecked(false);
        }
        // When bellAlert.count is 0 the private switch is locked unless the review is already
        // private, so it can be turned off but not on.
        if (product.bellAlert.count == 0 && !review.isPrivate.equals("1")) {
            privateSwitch.setEnabled(false);
        } else {
            privateSwitch.setEnabled(true);
        }
        // The date, edit and delete controls appear only with an own review; otherwise INVISIBLE
        // hides them but keeps their space in the layout.
        if (product.productModel.hasMyReview()) {
            postDateView.setText(ProductDetail2.formatDateTime(review.published));
            postDateView.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    // The picker reports through onDateTimeSelected, which only changes the shown
                    // date; it is sent on the next post.
                    DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
                    dateTimePickerDialog.setTargetFragment(OwnershipProductReviewFragment.this, 0);
                    dateTimePickerDialog.show(fragmentManager, "postdateDialog");
                }
            });
            editButton.setVisibility(View.VISIBLE);
            deleteReviewButton.setVisibility(View.VISIBLE);
            deleteReviewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    DeleteReviewDialog dialog = new DeleteReviewDialog();
                    dialog.show(fragmentManager, "deleteReviewDialog");
                }
            });
        } else {
            postDateView.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            deleteReviewButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDateTimeSelected(String dateText) {
        postDateView.setText(dateText);
    }

    @Override
    public void onReviewSaved(String text) {
        reviewText.setText(text);
        // An empty result shows the grey placeholder, but the counter gets the real text, so the
        // placeholder is not counted.
        if (text.equals("")) {
            reviewText.setText("ここをタップして感想を入力");
            reviewText.setTextColor(ContextCompat.getColor(product, R.color.baColorGrayOut));
        } else {
            reviewText.setTextColor(ContextCompat.getColor(product, R.color.baColorBlack));
        }
        updateCounter(text);
    }
}
