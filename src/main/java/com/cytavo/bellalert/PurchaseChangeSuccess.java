/*
 * Applies a confirmed ownership-flag change sent by setOwnershipStatus. The task's type picks one
 * flag-and-date pair in the shared ownership object, and the flag takes the sent value. When the
 * flag is "1", the date field gets today's local date, and listItems is then rebuilt. The
 * status-changed event fires after a success and after a server-reported failure.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class PurchaseChangeSuccess implements Response.Listener {
    final PurchaseChangeTask task;

    PurchaseChangeSuccess(final PurchaseChangeTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        task.detail.busy = false;
        try {
            String date = "";
            // The date is today's date on the device, not one from the reply. For any flag other
            // than "1" it stays empty and is never written.
            if (task.flag.equals("1")) {
                Date d = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                date = sdf.format(d);
            }
            String responseStatus = response.getString("response_status");
            if (responseStatus.equals("ok")) {
                String str = task.type;
                int n = -1;
                // The case label is matched first and equals then confirms the exact name, so only
                // "ACTIVE", "PILED" and "PRIVATE_ITEM" set n. Any other type leaves n at -1 and no
                // field changes.
                switch (str.hashCode()) {
                    case -947462033:
                        if (str.equals("PRIVATE_ITEM")) {
                            n = 2;
                        }
                        break;
                    case 76131666:
                        if (str.equals("PILED")) {
                            n = 1;
                        }
                        break;
                    case 1925346054:
                        if (str.equals("ACTIVE")) {
                            n = 0;
                        }
                        break;
                }
                switch (n) {
                    case 0:
                        // With type "ACTIVE" and flag "1", subtitle becomes "1" and url becomes
                        // today's YYYY-MM-DD. Flag "0" sets subtitle to "0" and leaves url
                        // unchanged, and buildOwnershipItems then omits the active row.
                        task.detail.ownership.subtitle = task.flag;
                        if (task.detail.ownership.subtitle.equals("1")) {
                            task.detail.ownership.url = date;
                        }
                        break;
                    case 1:
                        task.detail.ownership.id = task.flag;
                        if (task.detail.ownership.id.equals("1")) {
                            task.detail.ownership.title = date;
                        }
                        break;
                    case 2:
                        task.detail.ownership.type = task.flag;
                        if (task.detail.ownership.type.equals("1")) {
                            task.detail.ownership.status = date;
                        }
                        break;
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
