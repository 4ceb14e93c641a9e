/*
 * Applies a confirmed DONE-date addition. The server's id and date become a LabelValue appended to
 * ownership.items, the list is passed to sortByValue, and listItems is rebuilt so the date shows
 * as an ownership row. "OwnershipStatusChanged" fires after a success and also after a
 * server-reported failure, where it follows "error".
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

class DoneAddSuccess implements Response.Listener {
    final DoneAddTask task;

    DoneAddSuccess(final DoneAddTask task) {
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
                LabelValue done = new LabelValue();
                // label holds the server id, which updateDone and deleteDone later match on. value
                // holds the date from the reply, not the one addDone sent.
                done.label = response.getString("id");
                done.value = response.getString("particular_date");
                task.detail.ownership.items.add(done);
                task.detail.ownership.sortByValue();
                // Must follow every change to ownership, because buildListEntries reads only
                // listItems.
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
