/*
 * Shows a full-screen dialog for editing one comment on a review, hosted by the OwnershipProduct
 * activity, with "reviewId", "commentId" and "comment" passed as arguments. OK sends the text
 * through the activity's productModel.postComment. The dialog closes only when the model later
 * reports a property whose name contains "CommentPosted"; that listener is registered in
 * onCreateDialog and removed in onDestroy. The back button and the hardware back key follow one
 * rule: unchanged text closes at once, while changed text opens ConfirmDiscardDialog, and its
 * discard button closes both dialogs. A counter under the field follows the length as the user
 * types.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.widget.IconButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class OwnershipCommentDialog extends DialogFragment {
    /**
     * Fetched from the activity in onCreateDialog and used by the root layout's touch listener to
     * hide the keyboard.
     */
    InputMethodManager inputMethod; // ソフトウェアキーボード制御

    // Layout
    private LinearLayout layoutRoot;

    // 親Activity
    private OwnershipProduct product;

    // 引数
    private String reviewId;
    private String commentId;
    /**
     * Baseline for the discard check: both back paths call equals on it, so the "comment" argument
     * must be non-null.
     */
    private String originalComment;

    // ui
    private EditText commentField;
    private Button okButton;
    private TextView counterText;
    private IconButton backButton;

    // listeners
    private PropertyChangeListener commentListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The dialog built by super is not used; a plain Dialog carries the custom layout and is
        // stretched to fill the window.
        Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.ownership_comment_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 呼び元
        reviewId = getArguments().getString("reviewId");
        commentId = getArguments().getString("commentId");
        originalComment = getArguments().getString("comment");
        // The hosting activity must be an OwnershipProduct or the cast throws; its productModel is
        // used both for posting and for the completion event.
        product = (OwnershipProduct) getActivity();

        // Layout
        layoutRoot = dialog.findViewById(R.id.layout_root);
        commentField = dialog.findViewById(R.id.comment);
        okButton = dialog.findViewById(R.id.okButton);

        counterText = dialog.findViewById(R.id.counter);
        backButton = dialog.findViewById(R.id.backButton);

        inputMethod = (InputMethodManager) product.getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // 画面遷移をGoogle Analyticsに送信
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "商品別所有管理設定：コメント", null);

        // tap back button

        final OwnershipCommentDialog target;
        // Captured so the anonymous listeners can pass this fragment as the confirmation dialog's
        // target, since inside them this refers to the listener.
        target=this;
        backButton.setOnClickListener(new View.OnClickListener() {
            // tap back navigator button
            public void onClick(View v) {
                // コメントの変更有無チェック
                if(!originalComment.equals(commentField.getText().toString())) {
                    FragmentManager fm = product.getSupportFragmentManager();
                    ConfirmDiscardDialog confirmDiscardDialog=new ConfirmDiscardDialog();
                    // The target link lets ConfirmDiscardDialog find this dialog and dismiss it
                    // when the user chooses to discard.
                    confirmDiscardDialog.setTargetFragment(target, 0);
                    confirmDiscardDialog.show(fm, "confirmDialog");
                } else {
                    // Close message dialog
                    dismiss();
                }
            }
        });

        // set exists comment
        commentField.setText(originalComment);

        // Acts only when the touched view's id is R.id.review: it stops the parent from taking
        // over the gesture until the finger lifts. Returning false leaves the field's normal touch
        // handling in place.
        commentField.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent event) {
                // 親Viewによるタッチイベントの横取りを抑止
                if (view.getId() == R.id.review) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });

        // コメントフィールドからフォーカスが外れればソフトキーボードを隠す
        commentField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // 入力中コメントが変更されたらカウンターを更新
        commentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Recounts on every edit, so the counter follows typing, deleting and pasting alike.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCounter(s.toString());
            }
        });

        // コメント反映
        commentListener = new PropertyChangeListener() {
            // Any property name that contains "CommentPosted" counts as a finished post, not only
            // an exact match.
            public void propertyChange(PropertyChangeEvent evt) {
                // 投稿完了時
                if(evt.getPropertyName().contains("CommentPosted")) {
                    // 自画面をPop
                    dismiss();
                }
            }
        };

        // tap OK button
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is not dismissed here; it stays open until commentListener receives
                // the completion event from the model.
                product.productModel.postComment(reviewId, commentId, commentField.getText().toString());
            }
        });

        // 初期時および更新時のコメント文字数カウンタ
        updateCounter(originalComment);

        // 入力コントロール以外でタッチされたらソフトウェアキーボードを隠す
        layoutRoot.setOnTouchListener(new View.OnTouchListener(){
            // Hides the keyboard and moves focus to the root layout, which takes focus away from
            // the comment field; returning false lets the touch carry on.
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() != R.id.review) {
                    inputMethod.hideSoftInputFromWindow(layoutRoot.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    layoutRoot.requestFocus();
                }
                return false;
            }
        });

        // Event Listener
        product.productModel.addListener(commentListener);
        // The model listener added just above is removed in onDestroy, so registration is paired
        // with the fragment's life.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only the key-up of BACK is handled, with the same discard check as the back
                // button, and returning true consumes it. Every other key event returns false and
                // keeps its default handling.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(!originalComment.equals(commentField.getText().toString())) {
                        FragmentManager fm = product.getSupportFragmentManager();
                        ConfirmDiscardDialog confirmDiscardDialog=new ConfirmDiscardDialog();
                        confirmDiscardDialog.setTargetFragment(target, 0);
                        confirmDiscardDialog.show(fm, "confirmDialog");
                    } else {
                        // Close message dialog
                        dismiss();
                    }

                    // true:システムデフォルトの動作を無効化
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    // コメント文字数カウンタの更新
    private void updateCounter(String comment) {
        // Newlines are not counted, so "ab\ncd" gives 4 and shows "4/400". Counts up to 380 use
        // baColorAdd, 381 to 400 use baColorAmazon and anything above uses baColorDelete; for
        // example, 390 shows "390/400" in baColorAmazon.
        int num = comment.replaceAll("\n", "").length();
        String msg = String.valueOf(num) + "/" + "400";

        counterText.setText(msg);
        if(num <= 380) {
            counterText.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorAdd));
        } else if(num <= 400) {
            counterText.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorAmazon));
        } else {
            counterText.setTextColor(ContextCompat.getColor(getActivity(), R.color.baColorDelete));
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreateDialog, so the model stops calling dismiss on a
        // destroyed fragment.
        super.onDestroy();
        // remove event listeners
        product.productModel.removeListener(commentListener);
    }

    // 編集終了（未投稿コメントのクリア）
    public static class ConfirmDiscardDialog extends DialogFragment {
        // ライフサイクルイベントで確認ダイアログを閉じる
        @Override
        public void onPause() {
            // Closes itself whenever it is paused, so the confirmation is not left on screen when
            // the user comes back.
            super.onPause();
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("コメントの破棄")
                    .setMessage("コメントが変更されています。\n投稿せずに終了しますか？")
                    .setPositiveButton("破棄", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 親画面をPop
                            OwnershipCommentDialog view = (OwnershipCommentDialog) getTargetFragment();
                            // getTargetFragment returns the OwnershipCommentDialog set through
                            // setTargetFragment, so the editor closes first and this dialog closes
                            // next.
                            view.dismiss();
                            // 画面をPop
                            dismiss();
                       }
                    })
                    .setNegativeButton("編集に戻る", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 画面をPop
                            dismiss();
                        }
                    }
            )
            .create();
        }
    }
}
