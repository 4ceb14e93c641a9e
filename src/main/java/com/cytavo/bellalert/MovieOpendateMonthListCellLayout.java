/*
 * A list cell that shows one title text and, when asked, a trailing spacer; bind requires that
 * onFinishInflate has already found both child views.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MovieOpendateMonthListCellLayout extends LinearLayout {

    TextView titleText;
    View endSpace;

    public MovieOpendateMonthListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isPadding true shows the end spacer; false sets it to GONE so it takes no space.
     */
    public void bind(String title, boolean isPadding) {
        titleText.setText(title);
        if (isPadding) {
            endSpace.setVisibility(View.VISIBLE);
        } else {
            endSpace.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title);
        endSpace = findViewById(R.id.endSpace);
    }
}
