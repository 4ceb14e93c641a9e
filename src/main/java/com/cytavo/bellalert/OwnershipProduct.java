/*
 * Hosts the product screen and reacts to events from its ProductDetail2 model. onCreate creates
 * the model, subscribes one listener and then calls load. The listener swaps in
 * OwnershipProductFragment on "initialProductDataLoaded", and shows a toast for "error" and for an
 * "OwnershipAutoSaved" event that carries a message. The two nested dialogs reach this activity
 * through getActivity and act on its model or open the profile screen.
 */
package com.cytavo.bellalert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.ui.AppPrefs;

/**
 * Product screen host: loads the product named by the "asin" extra into productModel and, once
 * it has arrived, shows OwnershipProductFragment in R.id.container. The fragments it hosts read
 * productModel and bellAlert.
 */
public class OwnershipProduct extends BaseActivity {
    /**
     * Public so that hosted fragments and dialogs can reach the model and the app object through
     * the activity.
     */
    public ProductDetail2 productModel;
    public BellAlert bellAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownership_product);

        // bellAlert refers to the same object as the inherited app field.
        bellAlert = app;
        productModel = new ProductDetail2(this, requestQueue);
        // The listener is added before load is called, so events from that load reach it.
        productModel.addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String name = event.getPropertyName();
                if (name.equals("initialProductDataLoaded")) {
                    // commitAllowingStateLoss lets the swap happen even if the response arrives
                    // after the activity has saved its state, where commit would throw. Each such
                    // event replaces the container with a fresh fragment.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new OwnershipProductFragment())
                            .commitAllowingStateLoss();
                }
                if (name.equals("error")) {
                    Toast.makeText(OwnershipProduct.this, productModel.errorMessage, Toast.LENGTH_LONG).show();
                }
                // An empty autoSaveMessage means the save produces no toast.
                if (name.equals("OwnershipAutoSaved") && !productModel.autoSaveMessage.equals("")) {
                    Toast.makeText(OwnershipProduct.this, productModel.autoSaveMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        productModel.load(AppPrefs.getOrCreateUserId(this), getIntent().getStringExtra("asin"), false);
    }

    /**
     * Confirms and deletes the comment whose id is the "id" argument.
     */
    public static class DeleteCommentDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cast requires this dialog to be shown from an OwnershipProduct.
            final OwnershipProduct product = (OwnershipProduct) getActivity();
            final String id = getArguments().getString("id");
            return new AlertDialog.Builder(getActivity())
                    .setTitle("コメントの削除")
                    .setMessage("このコメントを削除しますか？")
                    .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            product.productModel.deleteComment(id);
                            dismiss();
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .create();
        }
    }

    /**
     * Tells the user that posting a review or comment (the "type" argument) needs a nickname, and
     * opens the profile screen where it is set.
     */
    public static class NicknameDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The type goes into the message, e.g. "コメント" gives "コメントを投稿するには、ニックネームの登録が必要です。".
            String type = getArguments().getString("type");
            return new AlertDialog.Builder(getActivity())
                    .setTitle("ニックネームの登録")
                    .setMessage(type + "を投稿するには、ニックネームの登録が必要です。")
                    .setPositiveButton("登録する", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), SettingProfile.class));
                            dismiss();
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .create();
        }
    }
}
