/*
 * Fetches the label list from the server as a JSON array through the caller's Volley queue and
 * appends it to a RanobeLabelAdapter. A progress dialog is shown when loading starts and is
 * dismissed on success, on bad data and on network failure. Entries are built into a fresh list
 * with an empty spacer item first, and the adapter receives them in one addAll call only after
 * every element has parsed. A parse error leaves the adapter unchanged and shows a toast instead.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

public class RanobeLabelLoader {
    private RanobeLabelAdapter adapter;
    private RequestQueue requestQueue;
    private ArrayList items;

    private Context context;

    public RanobeLabelLoader(Context context,
                             RequestQueue requestQueue,
                             RanobeLabelAdapter adapter)
    {
        this.requestQueue = requestQueue;
        this.adapter = adapter;
        this.context = context;
    }

    public void loadLabels()
    {
        // Each call starts a new list, but the adapter itself is not cleared, so repeated loads
        // append to what it already shows.
        items = new ArrayList();

        String url = app.ui.AppPrefs.getBaseUrl()
                + "/appapi_ranobe_label/label_list/";

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();


        // With only a URL and two listeners, JsonArrayRequest sends a GET request.
        JsonArrayRequest request = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array skips the loop, so no spacer is added and addAll receives
                        // an empty list.
                        int len = response.length();

                        try {
                            for (int i = 0; i < len; i++) {

                                // 先頭にスペーサー用の空データを入れる
                                if(i == 0)
                                {
                                    LabelItem bottom = new LabelItem();
                                    bottom.id = "";
                                    bottom.title = "";
                                    items.add(bottom);
                                }


                                // 各項目を読み込む
                                JSONObject jsonObject = response.getJSONObject(i);
                                // getString throws if id or title is missing, and control then
                                // goes to the catch below before anything reaches the adapter.
                                String labelId = jsonObject.getString("id");
                                String labelTitle = jsonObject.getString("title");

                                LabelItem item = new LabelItem();
                                item.id = labelId;
                                item.title = labelTitle;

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

                            // Bad data shows this data-error toast, which is separate from the
                            // network-error toast in the error listener.
                            Toast.makeText(context,
                                    "通信データエラー", Toast.LENGTH_LONG).show();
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
        // With the AppPrefs defaults, a request that times out after 5000 ms is retried once
        // before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                app.ui.AppPrefs.timeoutMs,
                app.ui.AppPrefs.retryCount,
                1.0f));
        requestQueue.add(request);
    }
}
