/*
 * Applies a confirmed DONE-date change. Each ownership.items entry whose label equals the task's
 * id gets the date returned by the server. The list is then passed to sortByValue, because the new
 * date may move the entry, and listItems is rebuilt. The status-changed event fires after a
 * success and after a server-reported failure alike.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class DoneUpdateSuccess implements Response.Listener {
    final DoneUpdateTask task;

    DoneUpdateSuccess(final DoneUpdateTask task) {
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
                for (int i = 0; i < task.detail.ownership.items.size(); i++) {
                    // There is no break, so every entry with this label gets the new date. The
                    // date is read from the reply, not taken from what updateDone sent.
                    if (((LabelValue) task.detail.ownership.items.get(i)).label.equals(task.id)) {
                        ((LabelValue) task.detail.ownership.items.get(i)).value = response.getString("particular_date");
                    }
                }
                task.detail.ownership.sortByValue();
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
