/*
 * Applies a confirmed purchase-status change made through changePurchase. purchase.key takes the
 * sent status, purchase.value takes the sent date when one was given, and listItems is then
 * rebuilt. It fires "OwnershipStatusChanged" after a success and also after "error".
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class OwnershipStatusSuccess implements Response.Listener {
    final OwnershipStatusTask task;

    OwnershipStatusSuccess(final OwnershipStatusTask task) {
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
                // updatePurchaseStatusWithDate with owned true sends "1" and a date, so
                // buildOwnershipItems then shows a purchase row with that date.
                // updatePurchaseStatus sends an empty date, so the old value stays.
                task.detail.purchase.key = task.status;
                // 購入日の指定がある場合
                if (!task.purchaseDate.equals("")) {
                    task.detail.purchase.value = task.purchaseDate;
                }
                task.detail.listItems = task.detail.buildOwnershipItems();
            } else {
                if (responseStatus.equals("server_error")) {
                    task.detail.errorMessage = task.detail.serverErrorText;
                } else {
                    task.detail.errorMessage = task.detail.fallbackErrorText;
                }
                task.detail.changeSupport.firePropertyChange("error", false, true);
            }
            task.detail.changeSupport.firePropertyChange("OwnershipStatusChanged", false, true);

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
