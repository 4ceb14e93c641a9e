/*
 * Runs one list fetch for a status category: run enqueues a POST on the store's Volley queue, and
 * on reply the inner handlers either rebuild the store's list for that category or report the
 * failure. The type string passed in by PurchaseAlertStore.fetchList decides which list is
 * replaced and which loaded flag and event are set. Both handlers clear store.loading and close
 * the progress dialog that fetchList opened.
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

class FetchListRunnable implements Runnable{

	final PurchaseAlertStore store;
	final String url;
	final Map params;
	final String type;
	final ProgressDialog dialog;

	FetchListRunnable(PurchaseAlertStore store, String url, Map params,
					  String type, ProgressDialog dialog)
	{
		this.store = store;
		this.url = url;
		this.params = params;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public void run(){
		Request req = new ArrayRequest(Request.Method.POST, url, params,
				new ListResponseHandler(this), new ListErrorHandler(this));
		// With a backoff multiplier of 1.0, Volley doubles the timeout on each retry, so a timeout
		// T becomes 2T and then 4T over two retries.
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));

		store.requestQueue.add(req);
	}


	/**
	 * フェッチリスト内　非同期通信メソッド
	 */
	class ListResponseHandler implements Response.Listener{

		final FetchListRunnable runnable;

		ListResponseHandler(FetchListRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onResponse(final Object responseObject){
			this.parseResponse((JSONArray) responseObject);
		}

		public void parseResponse(JSONArray response){
			// Cleared first, so the flag drops even when parsing fails below.
			runnable.store.loading = false;

			// データ削除
			switch (runnable.type) {
				case "already":
					runnable.store.alreadyItems = new ArrayList();
					break;
				case "unnecessary":
					runnable.store.unnecessaryItems = new ArrayList();
					break;
				case "yet":
					runnable.store.yetItems = new ArrayList();
					break;
			}

			// JSONOBject でレスポンス解析
			int resLength = response.length();
			int i = 0;

			try {
				while(i < resLength){
					// getString throws when any of these keys is missing, which sends the whole
					// loop into the catch below.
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

					PurchaseItem pItem = new PurchaseItem(runnable.type);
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
					// Every fetched item starts with changeFlag "0", the same value the store's
					// move methods reset it to.
					pItem.changeFlag = "0";

					// ステータスごとにアラートデータ追加
					switch (runnable.type) {
						case "already":
							runnable.store.alreadyItems.add(pItem);
							break;
						case "yet":
							runnable.store.yetItems.add(pItem);
							break;
						case "unnecessary":
							runnable.store.unnecessaryItems.add(pItem);
							break;
						default:
							break;
					}
					i++;
				}

				// parse 完了後　フェッチ済みフラグ
				runnable.store.markLoaded(runnable.type);
				runnable.store.notifyLoaded(runnable.type);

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
	class ListErrorHandler implements Response.ErrorListener {

		final FetchListRunnable runnable;

		ListErrorHandler(FetchListRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onErrorResponse(VolleyError error){
			// The existing list and loaded flag are left as they were, so a failed refresh keeps
			// the previous data.
			runnable.store.loading = false;

			if (runnable.dialog.isShowing()) {
				runnable.dialog.dismiss();
			}
			Toast.makeText(runnable.store.context, "通信エラー", Toast.LENGTH_LONG).show();
		}
	}

}
