/*
 * Posts the device user ID and a category to the server and fills a RegnoticedAdapter with the
 * alert items that come back. The request is an ArrayRequest sent through the caller's Volley
 * queue, with a progress dialog covering the wait. On success it builds AlertListItem objects in a
 * fresh list with an empty spacer item first, and passes them to the adapter in one addAll call
 * after the whole array has parsed. A missing field instead dismisses the dialog and shows a short
 * data-error toast, while a network failure shows a long toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import model.AlertListItem;

public class RegnoticedLoader {
    private RegnoticedAdapter adapter;
    private RequestQueue requestQueue;
    private ArrayList items;

    private Context context;

    public RegnoticedLoader(Context context,
                            RequestQueue requestQueue,
                            RegnoticedAdapter adapter)
    {
        this.requestQueue = requestQueue;
        this.adapter = adapter;
        this.context = context;
    }

    public void loadRegnoticedItems(String category)
    {
        // A fresh list is built on each call, but the adapter is not cleared, so calling this
        // twice appends a second batch, including another spacer.
        items = new ArrayList();

        // getOrCreateUserId stores a new ID on first use, so appuid is never empty.
        Map<String, String> params = new HashMap<>();

        // appuid = デバイスユーザーID
        params.put("appuid", app.ui.AppPrefs.getOrCreateUserId(context));
        // The category argument is sent under the key id.
        params.put("id", category);

        String url = app.ui.AppPrefs.getBaseUrl() + "/appapi_regnoticed430/";

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // The dialog is shown before the request is queued, and each listener below dismisses it
        // if it is still showing.
        progressDialog.show();


        // POST で送信
        ArrayRequest request = new ArrayRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array adds nothing at all, not even the spacer.
                        int len = response.length();

                        try {
                            for (int i = 0; i < len; i++) {

                                // 先頭にスペーサー用の空データを入れる
                                if(i == 0)
                                {
                                    // Only id, title and realert are set on the spacer item.
                                    AlertListItem bottom = new AlertListItem();
                                    bottom.id = "";
                                    bottom.title = "";
                                    bottom.realert = "";
                                    items.add(bottom);
                                }


                                // 各項目を読み込む
                                JSONObject jsonObject = response.getJSONObject(i);
                                // Each of the seven keys read here must be present; a missing one
                                // throws and no item reaches the adapter.
                                String title = jsonObject.getString("title");
                                String date = jsonObject.getString("date");
                                String amzUrl = jsonObject.getString("url");
                                String rakUrl = jsonObject.getString("rurl");
                                String kindleUrl = jsonObject.getString("asin");
                                String kshopUrl = jsonObject.getString("search_index");
                                String realertUrl = jsonObject.getString("realert");

                                // JSON keys map to differently named fields: url to url, rurl to
                                // secondUrl, asin to asin and search_index to store.
                                AlertListItem item = new AlertListItem();
                                item.title = title;
                                item.date = date;
                                item.url = amzUrl;
                                item.secondUrl = rakUrl;
                                item.asin = kindleUrl;
                                item.store = kshopUrl;
                                item.realert = realertUrl;

                                items.add(item);

                            }

                            adapter.addAll(items);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        }catch(Exception e)
                        {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Bad data gives a short toast, while the network error below uses a
                            // long one.
                            Toast.makeText(context,
                                    "通信データエラー", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(context,
                                "通信エラー", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // With the AppPrefs defaults, the POST is sent at most twice before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                app.ui.AppPrefs.timeoutMs,
                app.ui.AppPrefs.retryCount,
                1.0f));
        requestQueue.add(request);
    }
}
