/*
 * Fetches the news list from the app API with Volley and adds it to a NewsAdapter while a progress
 * dialog is shown. load builds the URL from AppPrefs, shows the dialog, queues a JSON array
 * request with a retry policy from AppPrefs, and returns at once. The response listener turns each
 * JSON object into a NewsItem, adds the whole batch to the adapter and closes the dialog. A parse
 * failure or a network error closes the dialog and shows a short toast instead.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.cytavo.bellalert.NewsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import model.NewsItem;

public class NewsListLoader{

    private RequestQueue queue;
    private NewsAdapter adapter;
    private ArrayList items;
    private Context context;

    public NewsListLoader(Context context, RequestQueue queue, NewsAdapter adapter ){
        this.queue    = queue;
        this.adapter  = adapter;
        this.context  = context;
    }

    public void load(){

        // Inside the anonymous listener, this refers to the listener itself, so _this is how the
        // listener reaches the loader's items and adapter.
        final NewsListLoader _this  = this;
        // A new list is created on each call, so this batch holds only the current response.
        items = new ArrayList();
        String apiUrl = AppPrefs.getBaseUrl() + "/appapi_news/";

        // The dialog is final so that both listeners can close it; each path checks isShowing
        // before dismissing.
        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage("Loading...");
        dialog.show();

        Request request = new com.android.volley.toolbox.JsonArrayRequest(apiUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        this.parseNews( (JSONArray) response );
                    }
                    public void parseNews( JSONArray response ){
                        int count = response.length();
                        // getString throws when a key is missing, which jumps to the catch;
                        // because addAll runs only after the loop, none of the items parsed so far
                        // reach the adapter.
                        try{
                            for( int i = 0; i < count; i++ ) {
                                JSONObject obj = response.getJSONObject(i);
                                String title = obj.getString( "title" );
                                String summary = obj.getString( "summary" );
                                String url = obj.getString( "url" );
                                String img = obj.getString( "img" );
                                NewsItem item = new NewsItem();
                                item.title = title;
                                item.summary = summary;
                                item.url = url;
                                item.img = img;
                                _this.items.add(item);
                            }
                            // items here is the loader's field, the same list as _this.items.
                            _this.adapter.addAll(items);
                            _this.adapter.notifyDataSetChanged();
                            if(dialog.isShowing())
                                dialog.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                            if(dialog.isShowing())
                                dialog.dismiss();
                            Toast toast1 = Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT);
                            toast1.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        Toast toast1 = Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT);
                        toast1.show();
                    }
                }
        );

        int timeout = AppPrefs.timeoutMs;
        int maxRetries = AppPrefs.retryCount;
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry, so
        // with 1.0 the timeout doubles every attempt: a 5000 ms timeout becomes 10000, then 20000.
        float backOffMultiplier = 1.0f;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy( timeout, maxRetries, backOffMultiplier );

        request.setRetryPolicy( retryPolicy );
        queue.add( request );
    }
}
