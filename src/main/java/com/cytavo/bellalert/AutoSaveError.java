/*
 * Handles a failed auto-save request from AutoSaveTask. It clears busy so later requests can
 * start, fires "OwnershipAutoSaving" from true to false so listeners leave the saving state, and
 * shows a long error toast.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.widget.Toast;

class AutoSaveError implements Response.ErrorListener {
    final AutoSaveTask task;

    AutoSaveError(final AutoSaveTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.detail.busy = false;
        task.detail.changeSupport.firePropertyChange("OwnershipAutoSaving", true, false);
        CharSequence text = "通信エラー";
        int duration = Toast.LENGTH_LONG;
        Toast.makeText(task.detail.context, text, duration).show();
    }
}
