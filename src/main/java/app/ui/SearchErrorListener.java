/*
 * Handles a failed search request by clearing the reminder's searching flag, closing the progress
 * dialog if it is still open and showing a long error toast.
 */
package app.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener {
    final SearchTask task;

    SearchErrorListener(SearchTask t) {
        task = t;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.reminder.searching = false;
        if(task.dialog.isShowing()) {
            task.dialog.dismiss();
        }
        Toast.makeText(task.reminder.context, "通信エラー", Toast.LENGTH_LONG).show();
    }
}
