/*
 * Handles a failed comment post or edit. It clears busy so the next request can start, closes the
 * progress dialog if it is still up, and shows a long error toast. No data changes and no event
 * fires.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.widget.Toast;

class CommentPostError implements Response.ErrorListener {
    final CommentPostTask task;

    CommentPostError(final CommentPostTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.detail.busy = false;
        if (task.dialog.isShowing()) {
            task.dialog.dismiss();
        }
        CharSequence text = "通信エラー";
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(task.detail.context, text, duration).show();
    }
}
