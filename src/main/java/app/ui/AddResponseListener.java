/*
 * Turns the JSON reply to an add-item POST into a PurchaseItem2 on the shared PurchaseReminder,
 * then tells its property listeners the result. The event name is the server's status string. Any
 * parse failure closes the dialog and shows a toast instead of firing an event.
 */
package app.ui;

import android.widget.Toast;

import org.json.JSONObject;

import model.PurchaseItem2;
import com.android.volley.Response;

class AddResponseListener implements Response.Listener {
    final AddTask task;

    AddResponseListener(AddTask t) {
        task = t;
    }

    @Override
    public void onResponse(Object res) {
        handleAddResponse((JSONObject) res);
    }

    public void handleAddResponse(JSONObject res) {
        // The flag is cleared before parsing, so it ends up false even when the reply cannot be
        // read.
        task.reminder.searching = false;
        try {
            String status = res.getString("status");
            // Both "ok" and "discarded" carry an item to record; any other status adds nothing but
            // still fires an event.
            if(status.equals("ok") || status.equals("discarded")) {
                JSONObject o = res.getJSONObject("item");
                String asin = o.getString("asin");
                String jdate = o.getString("jdate");
                String saleDate = o.getString("sale_date");
                String title = o.getString("title");
                String img = o.getString("img");
                String url = o.getString("url");
                String rurl = o.getString("rurl");
                String hide = o.getString("hide");
                String stat = o.getString("status");
                PurchaseItem2 p = new PurchaseItem2();
                p.asin = asin;p.jdate = jdate;p.saleDate = saleDate;
                p.title = title;p.img = img;p.url = url;
                p.rurl = rurl;p.hide = hide;p.status = stat;
                // The item is appended only after every getString has succeeded, so a reply
                // missing a key adds nothing.
                task.reminder.purchases.add(p);
            }
            // For example, a "discarded" reply gives listeners an event named "discarded"; an
            // "error" reply gives one named "error".
            task.reminder.changeSupport.firePropertyChange(status, false, true);
            if(task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        } catch (Exception e) {
            // Reached when a key is missing; no property event is fired on this path.
            e.printStackTrace();
            if(task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
            Toast.makeText(task.reminder.context, "通信データエラー", Toast.LENGTH_LONG).show();
        }
    }
}
