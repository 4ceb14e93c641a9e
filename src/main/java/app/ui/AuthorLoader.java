/*
 * Loads authors that match a name for a given kind and fills the adapter with them. Each call
 * starts a new author list, builds the URL, shows a progress dialog and queues a POST ArrayRequest
 * that carries the app user id. On success the JSON array is turned into Author objects, with one
 * blank author first, and all are added to the adapter. The dialog is closed on success, on a
 * parse error and on a network error, and each failure also shows a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class AuthorLoader {
	private RequestQueue requestQueue;
	private AuthorListAdapter adapter;
	private Context context;
	/**
	 * Replaced by each loadAuthors call and filled by that call's response listener.
	 */
	private ArrayList authors;
	
	public AuthorLoader(Context context, RequestQueue requestQueue, AuthorListAdapter adapter){
		this.requestQueue = requestQueue;
		this.adapter = adapter;
		this.context = context;
	}
		
	public void loadAuthors(String authorName, String kind){		
		authors = new ArrayList();
		// Used only if encoding fails. Otherwise the name is URL-encoded; for example, kind "x"
		// and name "a b" give ".../appapi_author/x/a+b/".
		String url = AppPrefs.getBaseUrl() + "/appapi_author/" + kind + "/";
		try{
			url = AppPrefs.getBaseUrl() + "/appapi_author/" + kind + "/" + URLEncoder.encode(authorName, "UTF-8") + "/";
		}catch(UnsupportedEncodingException e){
			
		}
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("Loading...");
		pd.show();
		
		Map params = new HashMap();
		// Sent as a form parameter through ArrayRequest.getParams.
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		
		Request req = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener() {			
			@Override
			public void onResponse(Object arg0) {
				JSONArray ja = (JSONArray)arg0;				
				parseAuthors(ja);	
			}
			//著者情報のサーバーからの戻り値のパーサー
			public void parseAuthors(JSONArray ja) {
				
				int len = ja.length();
				try {
					for(int i = 0; i < len; i++){
						//最初は空の著者を挿入
						if(i == 0){
							Author author = new Author();
							author.id = "";
							authors.add(author);
						}						
						JSONObject jo = ja.getJSONObject(i);
						
						// getString throws if a key is missing. The catch below then skips addAll,
						// so none of the authors parsed before the bad entry reach the adapter.
						String authorId = jo.getString("id"); //著者ID
						String authorName = jo.getString("name"); //著者名称
						String ruby = jo.getString("kana");
						String booksReminderId = jo.getString("books_reminder_id");
						String kindleReminderId = jo.getString("kindle_reminder_id");
						
						Author author = new Author();
						author.id = authorId;
						author.name = authorName;
						author.kana = ruby;
						author.booksReminderId = booksReminderId;
						author.kindleReminderId = kindleReminderId;
						
						authors.add(author);
					}
					
					adapter.addAll(authors);
					//プログレスダイアログを終了
					if(pd.isShowing()){
						pd.dismiss();
					}
				} catch (Exception e) {
					if(pd.isShowing()){
						pd.dismiss();
					}
					Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//プログレスダイアログを終了
				if(pd.isShowing()){
					pd.dismiss();
				}
				
				Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
			}			
		});	
		
		// The timeout and retry count come from AppPrefs. With a backoff multiplier of 1.0, Volley
		// doubles the timeout on each retry.
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
				AppPrefs.retryCount, 1.0f));
		requestQueue.add(req);
	}
}
