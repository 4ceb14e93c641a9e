/*
 * Implements a two-button tab strip that switches between an "item" tab and a "news" tab.
 * selectTab styles the chosen button with the separator colour and black text, removes its click
 * listener, and arms the other button to report its own name to the stored TabSelectionListener.
 * The buttons are found in onFinishInflate, which must run before selectTab.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AuthorTitleListTabCellLayout extends LinearLayout {
    Button itemTab;
    Button newsTab;
    View separator;
    Context context;
    private TabSelectionListener tabListener;

    public AuthorTitleListTabCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * A value other than "item" or "news" matches neither branch, so colours and listeners stay as
     * they were.
     */
    private void setUpTab(String tab) {
        if(tab.equals("item")) {
            itemTab.setBackgroundColor(getResources().getColor(R.color.baColorListSeparator));
            itemTab.setTextColor(getResources().getColor(R.color.baColorBlack));
            newsTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            newsTab.setTextColor(getResources().getColor(R.color.baColorDisabled));
            // The selected tab gets no listener, so tapping it again reports nothing; only the
            // opposite tab calls back.
            itemTab.setOnClickListener(null);
            newsTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // tabListener is read when the tab is tapped, not when this listener is
                    // created, so the listener that selectTab stores afterwards is the one
                    // notified.
                    tabListener.onTabSelected("news");
                }
            });
        }
        if(tab.equals("news")) {
            itemTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            itemTab.setTextColor(getResources().getColor(R.color.baColorDisabled));
            newsTab.setBackgroundColor(getResources().getColor(R.color.baColorListSeparator));
            newsTab.setTextColor(getResources().getColor(R.color.baColorBlack));
            itemTab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    tabListener.onTabSelected("item");
                }
            });
            newsTab.setOnClickListener(null);
        }
    }

    /**
     * Styling runs before the listener is stored. This order is harmless because the click
     * handlers only dereference tabListener on a tap. The AuthorTitleList argument is passed on as
     * the TabSelectionListener.
     */
    public void selectTab(String tab, AuthorTitleList tabSelectionListener) {
        setUpTab(tab);
        setCallbacksCurrentStatusChange(tabSelectionListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemTab = findViewById(R.id.itemTab);
        newsTab = findViewById(R.id.newsTab);
        separator = findViewById(R.id.separator);
    }

    public void setCallbacksCurrentStatusChange(TabSelectionListener ts){
        this.tabListener = ts;
    }

    public interface TabSelectionListener {
        public void onTabSelected(String tab);
    }

}
