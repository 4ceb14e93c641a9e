package app.ui;

import android.widget.Toast;

import p1.p_2;
import p1.u_2;

/**
 * Clears the flag and shows a toast; no property change event is fired.
 */
class AddErrorListener implements p_2.a_2 {
    final AddTask task;

    AddErrorListener(AddTask t) {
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
