/*
 * Runs one keyword search over the user's purchase alerts: run enqueues a POST with the
 * store-supplied params on the shared Volley queue, and the inner handlers either replace
 * PurchaseAlertStore.searchResults with the parsed items or report the failure. Each parsed item
 * gets a category derived from its numeric status, which the store's move methods later rely on.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.widget.Toast;

import model.PurchaseItem;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchRunnable implements Runnable{

	final PurchaseAlertStore store;
	final String url;
	final Map params;
	final ProgressDialog dialog;

	SearchRunnable(PurchaseAlertStore store, String url,
					  Map params, ProgressDialog dialog)
	{
		this.store = store;
		this.url = url;
		this.params = params;
		this.dialog = dialog;
	}

	@Override
	public void run(){
		Request req = new ArrayRequest(Request.Method.POST, url, this.params,
				new SearchResponseHandler(this), new SearchErrorHandler(this));
		// Same retry rule as the list fetch: a multiplier of 1.0 doubles the timeout on each
		// retry.
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));

		store.requestQueue.add(req);
	}


	/**
	 * 検索結果　非同期通信メソッド
	 */
	class SearchResponseHandler implements Response.Listener{

		final SearchRunnable runnable;

		SearchResponseHandler(SearchRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onResponse(final Object responseObject){
			this.parseResponse((JSONArray) responseObject);
		}

		public void parseResponse(JSONArray response){
			runnable.store.loading = false;
			// A new list is assigned before parsing, so earlier results are gone even if this
			// response fails to parse.
			runnable.store.searchResults = new ArrayList();

			// JSONOBject でレスポンス解析
			int resLength = response.length();
			int i = 0;

			try {
				while(i < resLength){
					// A missing key makes getString throw, which ends the loop in the catch with
					// only the items parsed so far.
					JSONObject jObject = response.getJSONObject(i);
					String title	= jObject.getString("title");
					String info		= jObject.getString("info");
					String status	= jObject.getString("status");
					String asin		= jObject.getString("asin");
					String url		= jObject.getString("item_url");
					String img		= jObject.getString("img_url");
					String rurl		= jObject.getString("item_rurl");
					String price	= jObject.getString("price");
					String sdate	= jObject.getString("sale_date");
					String jdate	= jObject.getString("jdate");
					String ctime	= jObject.getString("change_time");
					String search_index = jObject.getString("search_index");

					PurchaseItem pItem = new PurchaseItem("content");
					pItem.title = title;
					pItem.info = info;
					pItem.status = status;
					pItem.itemId = asin;
					pItem.itemUrl = url;
					pItem.imageUrl = img;
					pItem.itemRurl = rurl;
					pItem.price = price;
					pItem.saleDate = sdate;
					pItem.jdate = jdate;
					pItem.changeTime = ctime;
					pItem.searchIndex = search_index;
					pItem.changeFlag = "0";
					
					// (ステータスID) => (ステータスカテゴリ)
					switch (status) {
					case "0":
						pItem.category = "yet";
						break;
					case "1":
						pItem.category = "already";
						break;
					case "999":
						pItem.category = "unnecessary";
						break;
					default:
						break;
					}
					// The row layout is picked by type, as for the status lists.
					pItem.type = pItem.category;

					runnable.store.searchResults.add(pItem);
					i++;
				}

				// 非同期通信終了
				runnable.store.markLoaded("resultDataLoaded");
				runnable.store.notifyLoaded("resultDataLoaded");

				if (runnable.dialog.isShowing()) {
					runnable.dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (runnable.dialog.isShowing()) {
					runnable.dialog.dismiss();
				}
				Toast.makeText(runnable.store.context, "通信データエラー", Toast.LENGTH_LONG).show();
			}
		}
	}


	//	非同期通信 失敗時メソッド
	class SearchErrorHandler implements Response.ErrorListener {

		final SearchRunnable runnable;

		SearchErrorHandler(SearchRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onErrorResponse(VolleyError error){
			// searchResults is left as it was on a network error.
			runnable.store.loading = false;

			if (runnable.dialog.isShowing()) {
				runnable.dialog.dismiss();
			}
			Toast.makeText(runnable.store.context, "通信エラー", Toast.LENGTH_LONG).show();
		}
	}

}
