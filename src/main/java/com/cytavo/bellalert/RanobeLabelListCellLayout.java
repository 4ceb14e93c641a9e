/*
 * Binds one label row: shows the label's title and reveals a trailing space view only on the last
 * row, with children found after inflation.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.LabelItem;

public class RanobeLabelListCellLayout extends LinearLayout {
    TextView titleView;
    View endSpaceView;

    public RanobeLabelListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(LabelItem item, boolean lastRow) {
        titleView.setText(item.title);

        // GONE rather than INVISIBLE, so other rows take no space; each bind resets the visibility
        // of recycled rows.
        if (lastRow) {
            endSpaceView.setVisibility(View.VISIBLE);
        } else {
            endSpaceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        endSpaceView = findViewById(R.id.endSpace);
    }
}
