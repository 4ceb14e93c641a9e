/*
 * Builds a full-screen review editor over an OwnershipProduct host activity and prefills it with
 * the draft of the first of the product model's own reviews. A counter shows the field's length
 * over 10000 and is updated on every edit. The OK and back buttons share one close handler. That
 * handler auto-saves the text to the model, passes it to the target fragment through
 * ReviewListener, and dismisses the dialog.
 */
package com.cytavo.bellalert;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.joanzapata.iconify.widget.IconButton;

/**
 * Full-screen editor for the user's own review. Closing it saves the text as the draft
 * (auto-save) and hands it to the target fragment.
 */
public class ReviewDialog extends DialogFragment {

    /**
     * The target fragment implements this and receives the text on every close, whether OK or back
     * was pressed.
     */
    public interface ReviewListener {
        void onReviewSaved(String text);
    }

    private OwnershipProduct product;
    private EditText reviewField;
    private TextView counterText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.review_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The host activity must be an OwnershipProduct; any other activity fails this cast when
        // the dialog is created.
        product = (OwnershipProduct) getActivity();

        reviewField = dialog.findViewById(R.id.review);
        counterText = dialog.findViewById(R.id.counter);
        Button okButton = dialog.findViewById(R.id.okButton);
        IconButton backButton = dialog.findViewById(R.id.backButton);

        // With no review yet the field starts empty; only the first review's draft is loaded,
        // however many there are.
        if (product.productModel.myReviews.size() > 0) {
            reviewField.setText(product.productModel.myReviews.get(0).draft);
        }
        counterText.setText(reviewField.getText().length() + "/10000");
        reviewField.addTextChangedListener(new android.text.TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterText.setText(s.length() + "/10000");
            }
        });
        // Both buttons run this handler, so pressing back also saves; a target fragment that is
        // not a ReviewListener fails the cast.
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                String text = reviewField.getText().toString();
                product.productModel.autoSaveReview(text);
                ((ReviewListener) getTargetFragment()).onReviewSaved(text);
                dismiss();
            }
        };
        okButton.setOnClickListener(close);
        backButton.setOnClickListener(close);
        return dialog;
    }
}
