/*
 * Handles a failed hide request by clearing the owner's loading flag, closing the progress dialog
 * if it is still open, and showing a long error toast.
 */
package com.cytavo.bellalert;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HideItemErrorListener implements Response.ErrorListener {
	final HideItemTask task;

	HideItemErrorListener(HideItemTask task) {
		this.task = task;
	}

	public void onErrorResponse(VolleyError error) {
		this.task.owner.loading = false;
		if (this.task.dialog.isShowing())
			this.task.dialog.dismiss();
		Toast.makeText(task.owner.context, "通信エラー", Toast.LENGTH_LONG).show();
	}
}
