/*
 * List header for the purchase screen. It holds an add button that opens search through
 * SearchScreenCallback, and two explanation lines that initialize styles. initialize needs the
 * views found in onFinishInflate, sets the remove icon once layout gives the text a height, and
 * registers the passed activity as the search callback at its end.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.ui.ThrottledLinearLayout;

public class AlertRegpurchaseHeaderCellLayout extends ThrottledLinearLayout {	
	Context context;	
	Button addButton;
	TextView explainRemove, explainUnnecessary;
	private SearchScreenCallback searchCallback;
	
	public AlertRegpurchaseHeaderCellLayout(Context context, AttributeSet attrs) 
	{
	  	super(context, attrs);
	  	this.context = context;
	}
	
	public void initialize(final AlertRegpurchase regpurchase) 
	{					
		//削除アイコンを説明文の高さに合わせて左側に表示する
    	String str = " 不要にする ボタン：すべての購入一覧から非表示 ";
    	final SpannableString spannable = new SpannableString(str);

    	// The icon is sized only after layout, because the measured height is still zero before
    	// the first pass.
    	explainRemove.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	@Override
    	    public void onGlobalLayout() {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rowacce_remove, null);
                // The width scales with the text height to keep the icon's proportions: a 48×24
                // image beside text 30 px tall gives 48*30/24 = 60 px wide. Integer division drops
                // any fraction.
                int width = drawable.getIntrinsicWidth() * explainRemove.getMeasuredHeight() / drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, width, explainRemove.getMeasuredHeight());
            	explainRemove.setCompoundDrawables(drawable, null, null, null);
            	// Removed after the first call, so later layout passes do not rebuild and reset
            	// the drawable.
            	explainRemove.getViewTreeObserver().removeOnGlobalLayoutListener(this); // important
        	}
    	});
    	
    	//先頭の「不要にする」部分に背景色を付ける
    	BackgroundColorSpan colorSpan = new BackgroundColorSpan(ContextCompat.getColor(regpurchase, R.color.baColorUnnecessary));
    	// Characters 0 to 6 (end index 7 is exclusive) cover the leading space, the five-character
    	// label and the space after it. Changing the string means updating this end index.
    	spannable.setSpan(colorSpan, 0, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	explainUnnecessary.setText(spannable);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableForDelay(1000, v);
				// searchCallback is assigned at the end of initialize, so it is set before any tap
				// on this button can be handled.
				searchCallback.openSearchScreen();
			}
		});		
		
		setCallbacksOpenSearchScreen(regpurchase);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		addButton = (Button)findViewById(R.id.addButton);
		explainRemove = (TextView)findViewById(R.id.explain_remove);
		explainUnnecessary = (TextView)findViewById(R.id.explain_unnecessary);
	}
	
	public interface SearchScreenCallback {
		public void openSearchScreen();
	}
	
	public void setCallbacksOpenSearchScreen (SearchScreenCallback callbacks) {
		this.searchCallback = callbacks;
	}
}
