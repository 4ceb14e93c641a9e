package com.cytavo.bellalert;

import android.widget.Toast;

/**
 * Network failure of a DONE delete: clears busy, closes the dialog and shows a toast; the entry
 * remains.
 */
class DoneDeleteError implements p1.p_2.a_2 {
    final DoneDeleteTask task;

    DoneDeleteError(final DoneDeleteTask task) {
        this.task = task;
    }

    @Override
    public void a(p1.u_2 error) {
        task.detail.busy = false;
        if (task.dialog.isShowing()) {
            task.dialog.dismiss();
        }
        CharSequence text = "通信エラー";
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(task.detail.context, text, duration).show();
    }
}
