/*
 * Renders one alert row. bindItem fills the title and date from an AlertListItem, sets colors, and
 * attaches click handlers to views that onFinishInflate has already looked up. A url starting with
 * "BellAlertMovieId_" turns the title into a link to the movie screen and hides the first store
 * button. Otherwise each store button is shown only when its URL is non-empty. A store click first
 * posts a purchase record through sendBuyRequest on the caller's Volley queue, then opens the URL
 * either in the in-app web screen or in an external viewer, depending on the saved web target.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import model.AlertListItem;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.DelayedEnableLayout;

public class AlertRegnoticedItemLayout extends DelayedEnableLayout {
	/**
	 * Context from the constructor, used to start activities, read preferences and show toasts.
	 */
	Context context;
	RelativeLayout itemLayout;
	ImageView kindleIcon;
	TextView title, date;
	Button amazonButton, rakutenButton;
	View endSpace;
	
	public AlertRegnoticedItemLayout(Context context, AttributeSet attrs) 
	{
	  	super(context, attrs);
	  	this.context = context;
	}
	
	/**
	 * Every branch sets visibility and listeners explicitly, clearing them with null where unused.
	 * This lets the same row be bound again for another item without keeping the earlier item's
	 * handler or color. item.store, item.realert, item.url and item.secondUrl must be non-null,
	 * since equals and startsWith are called on them.
	 */
	public void bindItem(final AlertListItem item, final com.android.volley.RequestQueue queue, boolean showEndSpace) 
	{	
		if (item.store.equals("KindleStore")) {
			kindleIcon.setVisibility(View.VISIBLE);
			title.setText("　" + item.title);					
		}
		else {
			kindleIcon.setVisibility(View.GONE);
			title.setText(item.title);		
		}
		date.setText(item.date);
		
		// Only the movie branch sets a title listener, so the title listener is cleared first.
		title.setOnClickListener(null);
		// The realert color is decided first; the movie branch below replaces it with the link
		// color.
		if (item.realert.equals("1")) {
			title.setTextColor(getResources().getColor(R.color.baColorRealert));
    	}
    	else {
    		title.setTextColor(getResources().getColor(R.color.baColorBlack));
    	}
		
		// The movie id is the url with the prefix removed: "BellAlertMovieId_123" becomes "123",
		// passed as the "id" extra.
		if (item.url.startsWith("BellAlertMovieId_")) {
			title.setTextColor(getResources().getColor(R.color.baColorLink));
			date.setTextColor(getResources().getColor(R.color.baColorMovie));
			amazonButton.setVisibility(View.INVISIBLE);
			amazonButton.setOnClickListener(null);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableViewTemporarily(1000, v);
					Intent intent = new Intent(context, MovieLanding.class);
    			    String movieId = item.url.replace("BellAlertMovieId_", "");
    			    intent.putExtra("id", movieId);
    			    intent.putExtra("title", item.title);
    			    context.startActivity(intent);
				}
			});
		}
		else {
			// INVISIBLE rather than GONE, so the hidden button still takes its space in the row.
			if (item.url.equals("")) {
				amazonButton.setVisibility(View.INVISIBLE);
				amazonButton.setOnClickListener(null);
			}
			else {
				amazonButton.setVisibility(View.VISIBLE);
				amazonButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						disableViewTemporarily(1000, v);
						String web = app.ui.AppPrefs.getWebTarget(context);												
		        		// The purchase report is sent and not awaited, so opening the page does
		        		// not depend on its result.
		        		sendBuyRequest(queue, item.asin);
		    			// Only the value "internal" opens InternalWeb with the URL as the "url"
		    			// extra. Any other value hands the parsed URI to an ACTION_VIEW intent.
		    			if (web.equals("internal")) {
		        		    Intent intent = new Intent(context, InternalWeb.class);
		        		    intent.putExtra("url", item.url);
		        		    context.startActivity(intent);
		        		}
		        		else {
		        			Uri uri = Uri.parse(item.url);
		      	      		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		      	      		context.startActivity(intent);
		        		}
						
					}
				});
			}
		}
		
		if (item.secondUrl.equals("")) {
			rakutenButton.setVisibility(View.INVISIBLE);
			rakutenButton.setOnClickListener(null);
		}
		else {
			rakutenButton.setVisibility(View.VISIBLE);
			rakutenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableViewTemporarily(1000, v);
					String web = app.ui.AppPrefs.getWebTarget(context);
	        		// The second store button also reports item.asin, the same as the first one.
	        		sendBuyRequest(queue, item.asin);
	    			if (web.equals("internal")) {
	        		    Intent intent = new Intent(context, InternalWeb.class);
	        		    intent.putExtra("url", item.secondUrl);
	        		    context.startActivity(intent);
	        		}
	        		else {
	        			Uri uri = Uri.parse(item.secondUrl);
	      	      		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	      	      		context.startActivity(intent);
	        		}
				}
			});
		}
		
		// endSpace is shown only when the caller asks for it; otherwise it is GONE and takes no
		// space.
		if (showEndSpace) {
			endSpace.setVisibility(View.VISIBLE);
		}
		else {
			endSpace.setVisibility(View.GONE);
		}
	}
	
	/**
	 * POSTs appuid (created if none is stored yet), asin and a fixed search_index of "Books" to
	 * the base URL plus "/appapi_purchase/buy/". A success only writes a debug log; a failure logs
	 * the error and shows a long toast.
	 */
	public void sendBuyRequest(final com.android.volley.RequestQueue queue, final String asin) 
	{
		Map<String, String> params = new HashMap<String, String>();	
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("asin", asin);
		params.put("search_index", "Books");
		String url = AppPrefs.getBaseUrl() + "/appapi_purchase/buy/";
		ArrayRequest arrayRequest = new ArrayRequest(
			com.android.volley.Request.Method.POST, 
			url,
			params,
			new com.android.volley.Response.Listener() {
				@Override
				public void onResponse(Object response) {
					handleResponse((JSONArray)response);
				}
				
				// The response body is never read, so a successful reply only produces the log
				// line.
				public void handleResponse(JSONArray response) {
					try {
						Log.d("dbg", "buy done");
					}
		    		catch (Exception e) {
		    			Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
		    		}
				}					
			},new com.android.volley.Response.ErrorListener() {			
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					Log.d("dbg", "VOLLEYERROR:" + error.toString());
					Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
				}
			}
		);
		// Volley adds timeout × multiplier to the timeout on each retry, so a multiplier of 1
		// doubles it each time. A 5000 ms timeout, for example, would become 10000, then 20000.
		arrayRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1f));
        queue.add(arrayRequest);
	}
	
	/**
	 * Caches the child views by id. bindItem dereferences them, so it can run only after inflation
	 * has finished.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		itemLayout = (RelativeLayout)findViewById(R.id.itemLayout);
		kindleIcon = (ImageView)findViewById(R.id.kindleIcon);
		title = (TextView)findViewById(R.id.title);
		date = (TextView)findViewById(R.id.date);
		amazonButton = (Button)findViewById(R.id.amazon);
		rakutenButton = (Button)findViewById(R.id.rakuten);
		endSpace = (View)findViewById(R.id.endSpace);
	}
}
