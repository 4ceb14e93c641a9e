/*
 * Fetches the titles for one label by POSTing the user id to the label titles endpoint and fills
 * the adapter with BookTitleItem rows. A progress dialog stays up while the request runs. The
 * success callback parses the JSON array and hands the finished list to the adapter in one call.
 * The error and parse-failure paths both close the dialog and show a toast.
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

public class LabelTitleLoader {
    private RequestQueue queue;
    private Context context;
    private BookTitleAdapter adapter;
    /**
     * Replaced with a new list on each loadTitles call, so rows from an earlier label are not
     * carried over.
     */
    private ArrayList titles;

    public LabelTitleLoader(Context context, RequestQueue queue, BookTitleAdapter adapter) {
        this.queue = queue;
        this.adapter = adapter;
        this.context = context;
    }

    public void loadTitles(String label) {
        titles = new ArrayList();
        // The label becomes one path segment of the request URL.
        String url = AppPrefs.getBaseUrl() + "/appapi_ranobe_label/titles/" + label + "/";
        final ProgressDialog d = new ProgressDialog(context);
        d.setMessage("Loading...");
        d.show();
        Map<String, String> params = new HashMap();
        // The user id is sent as the only POST parameter.
        params.put("appuid",AppPrefs.getOrCreateUserId(context));
        Request r = new ArrayRequest(Request.Method.POST,
                url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
               parseTitles((JSONArray) response);
            }

            public void parseTitles(JSONArray array) {
                int n = array.length();
                try {
                    // The blank row is added inside the loop at index zero, so an empty array
                    // yields no blank row and the adapter receives an empty list. An array of
                    // three titles gives four rows, with the blank one first.
                    for (int i = 0; i < n; i++) {
                        // A blank entry goes first in the list
                        if (i == 0) {
                            BookTitleItem o = new BookTitleItem();
                            o.id = "";
                            o.name = "";
                            o.extra = "";
                            o.title = "";
                            titles.add(o);
                        }
                        // getString throws if a key is missing, which jumps to the catch block.
                        JSONObject el = array.getJSONObject(i);
                        String id = el.getString("id");
                        String name = el.getString("name");
                        String title = el.getString("title");
                        String author = el.getString("author");
                        String publisher = el.getString("publisher");
                        String source = el.getString("source");
                        String closed = el.getString("closed");
                        String status = el.getString("status");
                        String booksReminderId = el.getString("books_reminder_id");
                        String kindleReminderId = el.getString("kindle_reminder_id");
                        BookTitleItem o = new BookTitleItem();
                        // extra is always set to an empty string for parsed rows.
                        o.id = id;o.name = name;o.title = title;o.extra = "";
                        o.author = author;
                        o.publisher = publisher;
                        o.source = source;o.closed = closed;
                        o.status = status;o.booksReminderId = booksReminderId;
                        o.kindleReminderId = kindleReminderId;
                        titles.add(o);
                        if(d.isShowing()) {
                            d.dismiss();
                        }
                    }
                    // The adapter is only filled after the whole array has parsed, so a failure
                    // midway leaves it untouched.
                    adapter.addAll(titles);
                    if(d.isShowing()) {
                        d.hide();
                    }
                } catch (Exception e) {
                    if(d.isShowing()) {
                        d.dismiss();
                    }
                    e.printStackTrace();
                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            // Volley calls this after all retries allowed by the policy have failed.
            @Override
            public void onErrorResponse(VolleyError error) {
                if(d.isShowing()) {
                    d.dismiss();
                }
                Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });
        // Timeout and retry count come from AppPrefs; a backoff multiplier of 1.0 keeps the same
        // timeout on every attempt.
        r.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        queue.add(r);
    }
}
