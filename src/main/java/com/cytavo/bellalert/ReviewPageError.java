package com.cytavo.bellalert;

import android.widget.Toast;

/**
 * Network failure of a page load: clears busy, closes the dialog and shows a toast; reviewPage is
 * not advanced, so a retry asks for the same page.
 */
class ReviewPageError implements p1.p_2.a_2 {
    final ReviewPageTask task;

    ReviewPageError(ReviewPageTask task) {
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
