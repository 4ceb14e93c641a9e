/*
 * Applies a confirmed DONE-date deletion. It removes the first ownership.items entry whose label
 * equals the task's id and then rebuilds listItems. Like the other ownership handlers, it fires
 * "OwnershipStatusChanged" after both a success and a server-reported failure, and it closes the
 * dialog on every path.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class DoneDeleteSuccess implements Response.Listener {
    final DoneDeleteTask task;

    DoneDeleteSuccess(final DoneDeleteTask task) {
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
                // When no label matches, the list is unchanged, but listItems is still rebuilt and
                // the event still fires.
                for (int i = 0; i < task.detail.ownership.items.size(); i++) {
                    if (((LabelValue) task.detail.ownership.items.get(i)).label.equals(task.id)) {
                        task.detail.ownership.items.remove(i);
                        // The break ends the loop right after the removal, so the shifted index is
                        // never read again.
                        break;
                    }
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
