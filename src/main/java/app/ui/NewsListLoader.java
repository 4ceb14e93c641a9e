package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.cytavo.bellalert.NewsListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import p1.e_2;
import p1.n_2;
import p1.o_2;
import p1.p_2;
import p1.u_2;

import model.NewsItem;

/**
 * Loads the news list and appends it to the adapter, with the same dialog and error handling as
 * the title loader.
 */
public class NewsListLoader{

    private o_2 queue;
    private NewsListAdapter adapter;
    private ArrayList items;
    private Context context;

    public NewsListLoader(Context context, o_2 queue, NewsListAdapter adapter ){
        this.queue    = queue;
        this.adapter  = adapter;
        this.context  = context;
    }

    public void load(){

        final NewsListLoader _this  = this;
        // A new list is created on each load, but addAll appends to the adapter, so calling load
        // twice shows the entries twice unless the adapter was cleared first.
        items = new ArrayList();
        String apiUrl = AppPrefs.getBaseUrl() + "/appapi_news/";

        final ProgressDialog dialog = new ProgressDialog(this.context);
        dialog.setMessage("Loading...");
        dialog.show();

        n_2 request = new q1.i_2(apiUrl,
                new p_2.b_2() {
                    @Override
                    public void a(Object response) {
                        this.parseNews( (JSONArray) response );
                    }
                    public void parseNews( JSONArray response ){
                        int count = response.length();
                        try{
                            for( int i = 0; i < count; i++ ) {
                                // Every entry needs title, summary, url and img; a missing key
                                // aborts the whole batch, and nothing is added to the adapter.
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
                            _this.adapter.addAll(items);
                            // The adapter is refreshed only after the whole batch has been added.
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
                new p_2.a_2() {
                    @Override
                    public void a(u_2 error) {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        Toast toast1 = Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT);
                        toast1.show();
                    }
                }
        );

        int timeout = AppPrefs.timeoutMs;
        int maxRetries = AppPrefs.retryCount;
        float backOffMultiplier = 1.0f;
        e_2 retryPolicy = new e_2( timeout, maxRetries, backOffMultiplier );

        request.O( retryPolicy );
        queue.a( request );
    }
}
