/*
 * Volley request that sends form parameters and parses the response body as a single JSONObject.
 * Parsing runs on a Volley worker thread. The result is then delivered on the main thread to the
 * listener given to the constructor.
 */
package app.ui;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ObjectRequest extends Request{
	
	/**
	 * Handed to Volley by getParams, which form-encodes it as the body of POST or PUT requests.
	 */
	private Map params;
	
	private Response.Listener listener;
	
	public ObjectRequest(int method, String url, Map params, Response.Listener listener, Response.ErrorListener eListener){
		super(method, url, eListener);
		
		this.listener = listener;
		
		this.params = params;
	}
	
	@Override
	protected Response parseNetworkResponse(NetworkResponse response){
		try{						 
			// The charset is read from the Content-Type header, and Volley's default is used when
			// the header gives none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));			
			// Cache metadata comes from the response headers, so Volley caches the result as the
			// server directs.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));			
		}catch(UnsupportedEncodingException e){
			// Encoding and JSON failures both become a ParseError, which is routed to the error
			// listener.
			return Response.error(new ParseError(e));
			
		}catch(JSONException e){
			return Response.error(new ParseError(e));
		}
	}
	
	protected void deliver(JSONObject arg0)
	{
		this.listener.onResponse(arg0);
	}

	@Override
	protected void deliverResponse(Object arg0) {
		// The cast is valid because a successful parse only ever produces a JSONObject.
		deliver((JSONObject) arg0);
	}
	
	@Override
	protected Map getParams(){
		return params;
	}
}
