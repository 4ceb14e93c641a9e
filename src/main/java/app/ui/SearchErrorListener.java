package app.ui;

import android.widget.Toast;

import p1.p_2;
import p1.u_2;

/**
 * On a network failure the flag is cleared and no event is fired, so listeners hear nothing.
 */
class SearchErrorListener implements p_2.a_2 {
    final SearchTask task;

    SearchErrorListener(SearchTask t) {
        task = t;
    }

    @Override
    public void a(u_2 error) {
        task.reminder.searching = false;
        if(task.dialog.isShowing()) {
            task.dialog.dismiss();
        }
        Toast.makeText(task.reminder.context, "通信エラー", Toast.LENGTH_LONG).show();
    }
}
