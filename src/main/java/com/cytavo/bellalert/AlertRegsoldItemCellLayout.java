/*
 * A row view with one title TextView; setTitle needs onFinishInflate to have run so titleView is
 * set.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertRegsoldItemCellLayout extends LinearLayout {
    // Views
    TextView titleView;

    public AlertRegsoldItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        titleView = (TextView)findViewById(R.id.title);
    }
}
