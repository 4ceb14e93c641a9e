/*
 * Fetches the magazine list from a fixed endpoint and adds it to a ComicMagazineAdapter. Each JSON
 * object in the reply becomes a MagazineItem, with a blank item placed first so the adapter's
 * spacer row has an entry. A progress dialog covers the request and is dismissed on success, on a
 * parse error or on a network error, the last two also showing a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

public class MagazineListLoader {

    private ArrayList magazines;
    private RequestQueue requestQueue;
    private ComicMagazineAdapter adapter;
    private Context context;

    public MagazineListLoader(Context context, RequestQueue requestQueue, ComicMagazineAdapter adapter){
        this.requestQueue = requestQueue;
        this.adapter = adapter;
        this.context = context;
    }

    public void load(){
        magazines = new ArrayList();
        final String baseUrl = AppPrefs.getBaseUrl();
        final String url = baseUrl + "/appapi_magazine/magazine_list/";

        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // JsonArrayRequest built from just a URL and two listeners sends a GET request with no
        // body.
        Request request = new JsonArrayRequest(url, new Response.Listener(){
            @Override
            public void onResponse(Object result) {
                JSONArray response = (JSONArray) result;
                int count =  response.length();

                try{
                    for (int i=0;i<count;i++) {
                        // The blank item is added only while handling the first element, so an
                        // empty reply adds no blank item and the adapter receives nothing.
                        if (i == 0) {
                            MagazineItem headerTitle = new MagazineItem();
                            headerTitle.id = ""; //ID
                            headerTitle.kana = "";
                            headerTitle.sortKey = ""; //ソートキー
                            headerTitle.title = ""; //タイトル
                            magazines.add(headerTitle);
                        }

                        JSONObject book = response.getJSONObject(i);
                        String kana = book.getString("kana");
                        String id = book.getString("id");
                        String title = book.getString("title");
                        // The JSON key "sort" supplies sortKey.
                        String sortKey = book.getString("sort");
                        MagazineItem title2 = new MagazineItem();

                        title2.id = id;
                        title2.title = title;
                        title2.kana = kana;
                        title2.sortKey = sortKey;

                        magazines.add(title2);
                    }
                    // Appended in a single call only after every entry has been parsed, so one
                    // missing key in any entry makes getString throw, adds nothing and shows the
                    // data-error toast.
                    adapter.addAll(magazines);
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }catch(Exception e){
                    if(progressDialog.isShowing()) progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
            }
        });
        // Timeout and retry count come from AppPrefs; with a multiplier of 1.0 Volley doubles the
        // timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        this.requestQueue.add(request);
    }
}
