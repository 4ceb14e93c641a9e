/*
 * A list row for a label. bind puts the display name in the head text and the column name in the
 * body text. It then makes the whole row clickable, and a click opens RanobeLabelTitleList. The
 * label id and the column name are passed to that screen as its title.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;

public class LandingLabelLayout extends ThrottledLinearLayout {

    Context context;
    LinearLayout layout;
    TextView headText;
    TextView bodyText;

    public LandingLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(final String name, final String columnName, final String labelId) {
        headText.setText(name);
        bodyText.setText(columnName);
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1000 passed here matches the delay the other landing rows use for throttling
                // repeat clicks.
                disableForDelay(1000, v);
                Intent intent = new Intent(context, RanobeLabelTitleList.class);
                intent.putExtra("label_id", labelId);
                // The column name, not the head name, is sent as the title of the next screen.
                intent.putExtra("label_title", columnName);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.labelLayout);
        headText = (TextView) findViewById(R.id.colHead);
        bodyText = (TextView) findViewById(R.id.colBody);
    }
}
