/*
 * Shows one slide menu entry by writing its title into a child TextView that is looked up when
 * inflation finishes.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import v7.SlideMenuItem;

public class SlideMenuFragmentCellLayout extends LinearLayout
{
    TextView titleView;

    public SlideMenuFragmentCellLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Calling this before onFinishInflate has run throws a NullPointerException, because titleView
     * is still null.
     */
    public void bindItem(SlideMenuItem item)
    {
        titleView.setText(item.title);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        titleView=(TextView)findViewById(R.id.title);
    }
}
