/*
 * Footer cell appended to the purchase list when it is empty. showNoItemsMessage writes the "no
 * matching items" text into the explanation view that onFinishInflate looks up.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertRegpurchaseFooterCellLayout extends LinearLayout {	
	Context context;
	LinearLayout itemLayout;
	TextView explain;
	View endSpace;
	
	public AlertRegpurchaseFooterCellLayout(Context context, AttributeSet attrs) 
	{
	  	super(context, attrs);
	  	this.context = context;
	}
	
	/**
	 * Depends on onFinishInflate having set explain, so it must be called only on an inflated
	 * cell.
	 */
	public void showNoItemsMessage() {
		explain.setText("現在該当する商品はございません。");
	}
			
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		itemLayout = (LinearLayout)findViewById(R.id.itemLayout);
		explain = (TextView)findViewById(R.id.explain);
		endSpace = (View)findViewById(R.id.endSpace);
	}
}
