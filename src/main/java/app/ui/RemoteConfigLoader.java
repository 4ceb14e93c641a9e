/*
 * Fetches two remote settings, a limit and a date span, and saves them through AppPrefs. The
 * constructor sets defaults of 30 and 3 and queues a GET request; the reply arrives later, so the
 * fields still hold the defaults right after construction. Success, parse failure and network
 * error all end by writing the current field values to AppPrefs.
 */
package app.ui;

import android.content.Context;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class RemoteConfigLoader {
	
	protected int limit;
	protected int dateSpan;
	
	public RemoteConfigLoader(RequestQueue requestQueue, final Context context) {
			
		String url = AppPrefs.getBaseUrl() + "/appapi_remote_config/android/";
		
		// デフォルト値を設定
		this.limit = 30;
		this.dateSpan = 3;
		
		Request request = new JsonObjectRequest(url, 
				new Response.Listener() {
		            @Override
		            public void onResponse(Object response) {
		                parseResponse((JSONObject)response);
		            }
		            public void parseResponse(JSONObject jsonObject) {
		            	// Both strings are read before either field changes, so a missing key
		            	// keeps both defaults; if limit parses but date_span does not, the new
		            	// limit is saved with the default span of 3.
		            	try {
		            		String limit = jsonObject.getString("limit");
		            		String span  = jsonObject.getString("date_span");
		            		
		            		RemoteConfigLoader.this.limit    = Integer.parseInt(limit);
		            		RemoteConfigLoader.this.dateSpan = Integer.parseInt(span);
		            		
		            		AppPrefs.setAdLimit(context, RemoteConfigLoader.this.limit);
		            		AppPrefs.setAdDateSpan(context, RemoteConfigLoader.this.dateSpan);
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            		AppPrefs.setAdLimit(context, RemoteConfigLoader.this.limit);
		            		AppPrefs.setAdDateSpan(context, RemoteConfigLoader.this.dateSpan);
		            	}
		            	
		            }
		        }, 

		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		        		// Only the success path changes the fields, so a network error saves the
		        		// constructor defaults.
		        		AppPrefs.setAdLimit(context, RemoteConfigLoader.this.limit);
		        		AppPrefs.setAdDateSpan(context, RemoteConfigLoader.this.dateSpan);
		            }
				});
			
		// Uses the same AppPrefs timeout and retry count as the alert item requests.
		request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
					AppPrefs.retryCount, 1.0F));
		requestQueue.add(request);
	}
	


}
