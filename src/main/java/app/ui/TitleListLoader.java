/*
 * Sends the user id to the movie titles API and fills a TitleListAdapter2 with the returned titles
 * while a progress dialog is shown. load builds the URL and parameters, shows the dialog, queues
 * an ArrayRequest with a retry policy from AppPrefs, and returns. The response listener turns each
 * JSON object into a MovieTitleItem, puts one blank item in front of the first, passes the batch
 * to the adapter and closes the dialog. Bad data or a network error closes the dialog and shows a
 * long toast instead.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;

public class TitleListLoader{

    private RequestQueue queue;
    private TitleListAdapter2 listener;
    private ArrayList titles;
    private Context context;

    public TitleListLoader(Context context, RequestQueue queue, TitleListAdapter2 adapter ){
        this.queue    = queue;
        this.listener = adapter;
        this.context  = context;
    }

    public void load(){

        // Inside the anonymous listener, this refers to the listener, so _this is how it reaches
        // the loader's titles and adapter.
        final TitleListLoader _this  = this;
        // A new list is created on each call, so the batch holds only the current response.
        titles = new ArrayList();
        String apiUrl = AppPrefs.getBaseUrl() + "/appapi_movie430/titles/";

        // The dialog is final so that both listeners can close it; each path checks isShowing
        // before dismissing.
        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage("Loading...");
        dialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put( "appuid", AppPrefs.getOrCreateUserId( this.context ) );

        // params carries the user id for the request.
        ArrayRequest request = new ArrayRequest(
            Request.Method.POST,
            apiUrl,
            params,
            new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    this.parseTitles( (JSONArray) response );
                }
                public void parseTitles( JSONArray response ){
                    int count = response.length();
                    try{
                        for( int i = 0; i < count; i++ ) {
                            // The blank item (empty id and title) is added only when the response
                            // has at least one entry, so an empty array adds nothing; three titles
                            // produce the batch blank, t1, t2, t3.
                            if( i == 0) {
                                MovieTitleItem item = new MovieTitleItem();
                                item.id = "";
                                item.title = "";
                                _this.titles.add(item);
                            }
                            JSONObject obj = response.getJSONObject(i);
                            // Every field is read with getString, so one missing key throws
                            // JSONException and the whole batch is dropped, because addAll runs
                            // only after the loop.
                            String id = obj.getString( "id" );
                            String title = obj.getString( "title" );
                            String director = obj.getString( "director" );
                            String actor = obj.getString( "actor" );
                            String openDate = obj.getString( "open_date" );
                            String saleDate = obj.getString( "sale_date" );
                            String rentalDate = obj.getString( "rental_date" );
                            String openEnable = obj.getString( "open_enable" );
                            String status = obj.getString( "status" );
                            String addEnable = obj.getString( "add_enable" );
                            String reminderId = obj.getString( "reminder_id" );
                            MovieTitleItem item = new MovieTitleItem();
                            item.id = id;
                            item.title = title;
                            item.director = director;
                            item.actor = actor;
                            item.openDate = openDate;
                            item.saleDate = saleDate;
                            item.rentalDate = rentalDate;
                            item.openEnable = openEnable;
                            item.status = status;
                            item.addEnable = addEnable;
                            item.reminderId = reminderId;
                            _this.titles.add(item);
                        }
                        // The adapter receives the whole list, blank first item included, in a
                        // single call.
                        _this.listener.addAll(titles);
                        if(dialog.isShowing())
                            dialog.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                        if(dialog.isShowing())
                            dialog.dismiss();
                        // Errors use the long toast length here, unlike the short toasts in the
                        // news loader.
                        Toast toast1 = Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG);
                        toast1.show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(dialog.isShowing())
                        dialog.dismiss();
                    Toast toast1 = Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG);
                    toast1.show();
                }
            }
        );
        int timeout = AppPrefs.timeoutMs;
        int maxRetries = AppPrefs.retryCount;
        // With a multiplier of 1.0, Volley's DefaultRetryPolicy doubles the timeout on each retry;
        // for example, 5000 ms becomes 10000, then 20000.
        float backOffMultiplier = 1.0f;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy( timeout, maxRetries, backOffMultiplier );

        request.setRetryPolicy( retryPolicy );
        queue.add( request );
    }
}
