/*
 * Applies a successful status change locally. Choice 999 removes the item by asin, and any other
 * choice becomes the item's status; then listChanged fires and the dialog closes. The response
 * body is not read, and a runtime failure shows a data-error toast instead.
 */
package com.cytavo.bellalert;

import android.widget.Toast;

import org.json.JSONObject;

import com.android.volley.Response;

class UpdateStatusSuccessListener implements Response.Listener {
	final UpdateStatusTask task;

	UpdateStatusSuccessListener(UpdateStatusTask task) {
		this.task = task;
	}

	public void onResponse(Object response) {
		handleResponse((JSONObject)response);
	}

	public void handleResponse(JSONObject respJson) {
		this.task.owner.loading = false;
		try {
			if (this.task.choice.equals("999")) {
				this.task.owner.removeItem(task.asin);
			}
			else {
				this.task.owner.updateStatus(task.asin, task.choice);
			}
			this.task.owner.changeSupport.firePropertyChange("listChanged", false, true);

			if (this.task.dialog.isShowing()) {
				this.task.dialog.dismiss();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (this.task.dialog.isShowing()) {
				this.task.dialog.dismiss();
			}
			Toast.makeText(task.owner.context, "通信データエラー", Toast.LENGTH_LONG).show();
		}
	}

}
