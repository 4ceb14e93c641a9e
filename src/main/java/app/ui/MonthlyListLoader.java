/*
 * Fetches one month's movie list by POST and appends it to a TitleListAdapter as flat rows with
 * section headers. The response is a JSON array: element 0 holds header labels, and each later
 * element i holds movie objects shown under label i-1. A progress dialog stays up until success, a
 * parse failure or a network error, and failures show a toast.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;

public class MonthlyListLoader {
	private RequestQueue queue;
	private TitleListAdapter sink;
	private ArrayList headers;
	private ArrayList rows;
	private Context context;
	
	public MonthlyListLoader(Context context, RequestQueue queue, TitleListAdapter sink){
		this.queue = queue;
		this.sink  = sink;
		this.context = context;
	}
	
	public void load(String date){
		// Both lists are fields replaced on each load, and the response callback writes into the
		// fields rather than locals, so overlapping load calls share whichever lists were assigned
		// last.
		rows = new ArrayList();
		headers = new ArrayList();
    	
    	final String url;
		try {
			// The date is URL-encoded as one path segment; UTF-8 is supported on every Java
			// platform, so the early return below does not occur in practice.
			url = AppPrefs.getBaseUrl() + "/appapi_movie430/monthly/" + URLEncoder.encode(date, "UTF-8")+"/";
		} catch (UnsupportedEncodingException e) {
			return;
		}
		final ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage("Loading...");
		dlg.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		ArrayRequest request = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
			 @Override
			 public void onResponse(JSONArray response) {
				 parseResponse(response);
			 }
			 
			 public void parseResponse(JSONArray response){
				 int len = response.length();
				 try {
					 for (int i = 0; i < len ; i++) {
						// Worked example: a response [["A","B"],[m1,m2],[m3]] gives rows blank,
						// header A, m1, m2, header B, m3; the blank row with empty id and title
						// comes first.
						if(i==0){
							//ヘッダ
							JSONArray header = response.getJSONArray(i);
							for(int j=0;j<header.length();j++){
								headers.add( header.getString(j) );
							}
							MovieTitleItem item = new MovieTitleItem();
		            		item.id = "";
		            		item.title = "";
		            		rows.add(item);
						}
						else if(i>=1){
							//データ
							JSONArray data = response.getJSONArray(i);
							for(int k=0;k<data.length();k++){
								//HEADER項目を追加する場合'
								if(k==0){
									MovieTitleItem item = new MovieTitleItem();
				            		item.id = "header";
				            		// Needs at least as many labels as data arrays; a shortage
				            		// throws inside the try and ends in the error toast.
				            		item.title = (String)headers.get(i-1);
									rows.add(item);
								}		

								JSONObject obj = data.getJSONObject(k);
		            			// Every key is read with getString, which throws JSONException
		            			// when absent; the catch below then shows the error toast, and
		            			// since addAll comes after the loop nothing reaches the adapter.
		            			String    id = obj.getString("id");
		            			String title = obj.getString("title");
		            			String director = obj.getString("director");
		            			String actor	= obj.getString("actor");
		            			String openDate = obj.getString("open_date");
		            			String saleDate = obj.getString("sale_date");
		            			String rentalDate = obj.getString("rental_date");
		            			String openEnable = obj.getString("open_enable");
		            			String status = obj.getString("status");
		            			String addEnable = obj.getString("add_enable");
		            			String reminderId = obj.getString("reminder_id");

	            				MovieTitleItem item = new MovieTitleItem();
			            		item.id = id;
			            		item.title = title;
			            		item.director = director;
			            		item.actor	  = actor;
			            		item.openDate = openDate;
			            		item.saleDate = saleDate;
			            		item.rentalDate = rentalDate;
			            		item.openEnable = openEnable;
			            		item.status = status;
			            		item.addEnable = addEnable;
			            		item.reminderId = reminderId;
			            		rows.add(item);
							}
						}
					 }
					 
					sink.addAll(rows);
		            
	                if (dlg.isShowing()) {
	                    dlg.dismiss();
	                    dlg.hide();
	                }
		        }
		        catch (Exception e) {
	                if (dlg.isShowing()) {
	                    dlg.dismiss();
	                }
	            	Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
		        	e.printStackTrace();
		        }
			 }
		 }, new Response.ErrorListener() {	
			 @Override
			 public void onErrorResponse(VolleyError error) {
	                if (dlg.isShowing()) {
	                    dlg.dismiss();
	                }
            	Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
			 }
		 }
		);
		
		// DefaultRetryPolicy adds the timeout times the multiplier on each retry, so 1.0 doubles
		// it: a timeout t gives attempts of t, 2t, 4t.
		request.setRetryPolicy(
				new DefaultRetryPolicy(
						AppPrefs.timeoutMs,
						AppPrefs.retryCount,
						1.0f
				)
		);
		queue.add(request);

	}
}
