/*
 * Parses a list response into PurchaseItem2 objects, stores the search index, and fires
 * mainDataLoaded. Items are appended to the owner's mainItems and never replace them, so a second
 * load adds to what is already there.
 */
package com.cytavo.bellalert;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import model.PurchaseItem2;

import com.android.volley.Response;

class LoadListSuccessListener implements Response.Listener {
	final LoadListTask task;

	LoadListSuccessListener(LoadListTask task) {
		this.task = task;
	}

	public void onResponse(Object response) {
		handleResponse((JSONObject)response);
	}

	public void handleResponse(JSONObject respJson) {
		this.task.owner.loading = false;
		try {
			String status = respJson.getString("status");
			// Any status other than ok skips parsing, but mainDataLoaded still fires and the
			// dialog still closes.
			if (status.equals("ok")) {
				this.task.owner.searchIndex = respJson.getString("search_index");
				
				JSONArray list = respJson.getJSONArray("list");
				
				for (int i = 0, count = list.length(); i < count; i++) {
					JSONObject row = list.getJSONObject(i);
					PurchaseItem2 item = new PurchaseItem2();
					// Every field is read with getString, so one missing key throws JSONException.
					// The catch then shows a data-error toast and mainDataLoaded is not fired.
					// Rows added before the bad row stay in mainItems.
					String asin = row.getString("asin");
					String hide = row.getString("hide");
					String jdate = row.getString("jdate");
					String saleDate = row.getString("sale_date");
					String title = row.getString("title");
					String url = row.getString("url");
					String rurl = row.getString("rurl");
					String img = row.getString("img");
					String buyType = row.getString("status");
					item.asin = asin;
					item.hide = hide;
					item.saleDate = saleDate;
					item.jdate = jdate;
					item.title = title;
					item.url = url;
					item.rurl = rurl;
					item.img = img;
					item.status = buyType;
					
					this.task.owner.mainItems.add(item);
				}
			}

			this.task.owner.changeSupport.firePropertyChange("mainDataLoaded", false, true);
			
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
