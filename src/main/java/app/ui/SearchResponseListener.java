/*
 * Parses the JSON reply to a search into TitleItem entries appended to the reminder's results. It
 * then fires a "searched" event so listeners can call getItems. On any parse failure it closes the
 * dialog and shows a toast without firing the event.
 */
package app.ui;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import model.TitleItem;
import com.android.volley.Response;

class SearchResponseListener implements Response.Listener {
    final SearchTask task;

    SearchResponseListener(SearchTask t) {
        task = t;
    }

    @Override
    public void onResponse(Object res) {
        handleSearchResponse((JSONObject) res);
    }

    public void handleSearchResponse(JSONObject res) {
        task.reminder.searching = false;
        try {
            String status = res.getString("status");
            // A status other than "ok" leaves results empty but still fires "searched".
            if(status.equals("ok")) {
                JSONArray list = res.getJSONArray("list");
                for (int i = 0, n = list.length(); i < n; i++) {
                    JSONObject o = list.getJSONObject(i);
                    String title = o.getString("title");
                    String asin = o.getString("asin");
                    String info = o.getString("info");
                    String img = o.getString("img");
                    TitleItem i2 = new TitleItem();
                    // The ASIN becomes the item's id, which is later passed to addItem.
                    i2.id = asin;
                    i2.info = info;
                    i2.title = title;
                    i2.imageUrl = img;
                    task.reminder.results.add(i2);
                }
            }
            // The event name is fixed, unlike the add path where it follows the status.
            task.reminder.changeSupport.firePropertyChange("searched", false, true);
            if(task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        } catch (Exception e) {
            // Entries parsed before the failing one stay in results. For example, if the third of
            // five entries lacks "img", two remain.
            e.printStackTrace();
            if(task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
            Toast.makeText(task.reminder.context, "通信データエラー", Toast.LENGTH_LONG).show();
        }
    }
}
