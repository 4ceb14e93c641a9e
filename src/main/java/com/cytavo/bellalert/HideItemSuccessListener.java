/*
 * Handles a successful hide request by dropping the item with the task's asin from the owner's
 * lists and firing listChanged so listeners can redraw. The response body is never read.
 */
package com.cytavo.bellalert;

import android.widget.Toast;

import org.json.JSONObject;

import com.android.volley.Response;

class HideItemSuccessListener implements Response.Listener {
	final HideItemTask task;

	HideItemSuccessListener(HideItemTask task) {
		this.task = task;
	}

	public void onResponse(Object response) {
		handleResponse((JSONObject)response);
	}

	public void handleResponse(JSONObject respJson) {
		// Cleared before the try, so the flag resets even if removal throws.
		this.task.owner.loading = false;
		try {
			// アイテムを削除
			this.task.owner.removeItem(this.task.asin);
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
