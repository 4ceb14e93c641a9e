/*
 * Asks the server for its date once, when constructed, and keeps the answer. getServerDate returns
 * that date once a response has arrived. Until then, or if the request fails, it returns the
 * device's local date as yyyy-MM-dd. Because the request runs asynchronously, calls made right
 * after construction get the device date.
 */
package app.ui;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

public class ServerDate {
	/**
	 * Stays "" until a response with a "date" field arrives, and getServerDate treats "" as "not
	 * received".
	 */
	protected String serverDate = "";
	
	public ServerDate(RequestQueue rq){		
		String url = AppPrefs.getBaseUrl() + "/appapi_server_date/";		
		// With no method and no body given, JsonObjectRequest issues a GET.
		Request req = new JsonObjectRequest(url, new Response.Listener() {
			@Override
			public void onResponse(Object arg0) {
				JSONObject jo = (JSONObject)arg0;
				parseServerDate(jo);	
			}
			//サーバーからの日付の戻り値のパーサー
			public void parseServerDate(JSONObject jo) {				
				try {					
					// If the key is missing, serverDate stays "" and the device date keeps being
					// used.
					serverDate = jo.getString("date");
					Log.d("innerServerDate", serverDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e1) {
				
			}
		});
		
		req.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
				AppPrefs.retryCount, 1.0f));
		
		rq.add(req);
	}
	
	public String getServerDate(){
		if(serverDate.equals("")){
			Calendar calendar = Calendar.getInstance();
			//そのときのデバイスの日時を返す
			String y = String.valueOf(calendar.get(Calendar.YEAR));
			
			// Calendar months start at 0, hence the +1. Prefixing "0" and keeping the last two
			// characters zero-pads the value: March gives "03", and December gives "012", which
			// becomes "12".
			String m = "0" + String.valueOf(calendar.get(Calendar.MONTH) + 1);
			m = m.substring(m.length() - 2);
			
			String d = "0" + String.valueOf(calendar.get(Calendar.DATE));
			d = d.substring(d.length() - 2);
			
			//yyyy-MM-ddの形式で返す
			return y + "-" + m + "-" + d;
		}else{
			return serverDate;
		}
		
	}
	
}
