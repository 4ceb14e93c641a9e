/*
 * A slide menu section header that applies its title text, background color and text color to a
 * single child TextView, which is found once inflation finishes.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlideMenuHeader extends LinearLayout
{
    TextView titleView;

    public SlideMenuHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * This setter and both color setters throw if they are called before onFinishInflate assigns
     * titleView.
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        titleView=(TextView)findViewById(R.id.slideMenuHeaderTitle);
    }

    public void setBgColor(int colorRes)
    {
        titleView.setBackgroundColor(colorRes);
    }

    public void setTxtColor(int colorRes)
    {
        titleView.setTextColor(colorRes);
    }
}
