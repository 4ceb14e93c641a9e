/*
 * Renders one purchase row. bindItem loads the thumbnail on a background thread, sets the title,
 * sale date, status button and row color from a PurchaseItem2, and attaches buttons that report
 * back to the host AlertRegpurchase. Status "0" selects one look; any other value selects the
 * other. The status button sends the opposite value, and the unnecessary button sends "999". Store
 * buttons open the item's URLs in-app or externally, depending on the saved setting. The remove
 * button asks the host for a confirmation. The callbacks are assigned at the end of bindItem and
 * read only when a button is clicked.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import model.PurchaseItem2;
import app.ui.DelayedEnableLayout;

public class AlertRegpurchaseItemCellLayout extends DelayedEnableLayout {
	Context context;
	RelativeLayout itemLayout;
	ImageView thumbnail, kindleIcon;
	TextView title, saleDate;
	Button statusSwitch, moveToUnnecessary, amazonButton, rakutenButton;
	ImageButton removeButton;
	View endSpace;
	private BuyOnPurchaseCallback buyCallback;
	private RemoveItemCallback removeCallback;
	private SwitchStatusCallback switchCallback;
	
	public AlertRegpurchaseItemCellLayout(Context context, AttributeSet attrs) 
	{
	  	super(context, attrs);
	  	this.context = context;
	}
	
	public void bindItem(final PurchaseItem2 item, final AlertRegpurchase regpurchase, boolean showEndSpace, final String store) 
	{		
		// Created on the thread that calls bindItem, so runnables posted from the download thread
		// run on that thread's looper. For view updates, that must be the UI thread.
		final Handler handler = new Handler();
    	// An empty image URL shows the placeholder at once, with no network access.
    	if (item.img.equals("")) {
	 		thumbnail.setImageResource(R.drawable.noimage);
	 	} else {
	 		// Each bind starts a new thread that reads the image from its URL stream.
	 		new Thread(new Runnable() {					
				@Override
				public void run() {
					try {
						InputStream istream = new URL(item.img).openStream();
 						final Drawable image = Drawable.createFromStream(istream, "");
 						istream.close();
 						handler.post(new Runnable() {
 							@Override
 							public void run() {
 								thumbnail.setImageDrawable(image);
 								thumbnail.invalidate();
 							}
 						});
					} catch (IOException e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								thumbnail.setImageResource(R.drawable.noimage);
								thumbnail.invalidate();
							}
						});						
					}
				}
			}).start();
	 	}
		
		if (store.equals("KindleStore")) {
			kindleIcon.setVisibility(View.VISIBLE);					
		}
		else {
			kindleIcon.setVisibility(View.GONE);		
		}
		
		title.setText(item.title);		
		saleDate.setText("発売日:" + item.saleDate);
		//ボタンを押したときに切り替える先のステータス
		final String newStatus;
		if (item.status.equals("0")) {
			statusSwitch.setText("購入済みにする");
			statusSwitch.setBackgroundResource(R.drawable.button_purchase_already);
			newStatus = "1";
		}
		else {
			statusSwitch.setText("購入予定にする");
			statusSwitch.setBackgroundResource(R.drawable.button_purchase_yet);
			newStatus = "0";
		}
		statusSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);
				switchCallback.switchStatus(item.asin, newStatus);
			}
		});
		moveToUnnecessary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);
				// Uses the same switchStatus callback as the status button, with "999" as the new
				// status.
				switchCallback.switchStatus(item.asin, "999");
			}
		});
		
		//Amazon
		amazonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);
				String web = app.ui.AppPrefs.getWebTarget(regpurchase);
    			if (web.equals("internal")) {
        		    Intent intent = new Intent(regpurchase, InternalWeb.class);
        		    intent.putExtra("url", item.url);
        		    regpurchase.startActivity(intent);
        		}
        		else {
        			Uri uri = Uri.parse(item.url);
      	      		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      	      		regpurchase.startActivity(intent);
        		}
			}
		});
		
		//Rakuten
		if (item.rurl.equals("")) {
			rakutenButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			rakutenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableViewTemporarily(1000, v);
					String web = app.ui.AppPrefs.getWebTarget(regpurchase);
	    			if (web.equals("internal")) {
	        		    Intent intent = new Intent(regpurchase, InternalWeb.class);
	        		    intent.putExtra("url", item.rurl);
	        		    regpurchase.startActivity(intent);
	        		}
	        		else {
	        			Uri uri = Uri.parse(item.rurl);
	      	      		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	      	      		regpurchase.startActivity(intent);
	        		}
				}
			});
		}
		
	    removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);
				removeCallback.showRemoveConfirm(item.asin, item.title);
			}
		});
	    
	    //行の背景色の差し替え
	    if (item.status.equals("0")) {
	    	itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.baColorYet));		    	
	    }
	    else {
	    	itemLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.baColorAlready));
	    }
	    
	    if (showEndSpace) {
			endSpace.setVisibility(View.VISIBLE);
		}
		else {
			endSpace.setVisibility(View.GONE);
		}
		
		// Reassigned on every bind. All three callbacks point to the host activity passed in.
		setCallbacksSwitchStatus(regpurchase);
		setCallbacksRemoveItem(regpurchase);
		setCallbacksBuyOnPurchase(regpurchase);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		itemLayout = (RelativeLayout)findViewById(R.id.itemLayout);
		thumbnail = (ImageView)findViewById(R.id.img);
		kindleIcon = (ImageView)findViewById(R.id.kindleIcon);
		title = (TextView)findViewById(R.id.title);
		saleDate = (TextView)findViewById(R.id.saleDate);
		statusSwitch = (Button)findViewById(R.id.statusSwitch);
		moveToUnnecessary = (Button)findViewById(R.id.moveToUnnecessary);
		amazonButton = (Button)findViewById(R.id.amazon);
		rakutenButton = (Button)findViewById(R.id.rakuten);
		removeButton = (ImageButton)findViewById(R.id.removeButton);
		endSpace = (View)findViewById(R.id.endSpace);
	}
	
	/**
	 * Declares no methods, so the stored buyCallback is never called through it.
	 */
	public interface BuyOnPurchaseCallback {
	}
	
	public void setCallbacksBuyOnPurchase (BuyOnPurchaseCallback callbacks) {
		this.buyCallback = callbacks;
	}
	
	public interface RemoveItemCallback {
		public void showRemoveConfirm(final String asin, final String title);
	}
	
	public void setCallbacksRemoveItem (RemoveItemCallback callbacks) {
		this.removeCallback = callbacks;
	}
	
	public interface SwitchStatusCallback {
		/**
		 * Callers pass the item's asin as the first argument.
		 */
		public void switchStatus(String pub, String newStatus);
	}
	
	public void setCallbacksSwitchStatus (SwitchStatusCallback callbacks) {
		this.switchCallback = callbacks;
	}
}
