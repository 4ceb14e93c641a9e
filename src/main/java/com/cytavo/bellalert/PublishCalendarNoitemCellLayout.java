/*
 * Row that stands in for an empty list, showing a fixed "no releases" message after inflation.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PublishCalendarNoitemCellLayout extends LinearLayout {

    Context context;

    LinearLayout layout;
    TextView messageView;

    public PublishCalendarNoitemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must be called after onFinishInflate has set messageView.
     */
    public void showEmptyMessage() {
        messageView.setText("発売商品はありません。");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layout = (LinearLayout) findViewById(R.id.layout);
        messageView = (TextView) findViewById(R.id.message);
    }
}
