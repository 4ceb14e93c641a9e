/*
 * A list row for a magazine, built like the label row. bind shows the name and the column name,
 * then makes the row clickable. A click opens ComicMagazineTitleList with the magazine id, and the
 * column name is passed on as the magazine title. bind must come after onFinishInflate has found
 * the child views.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;

public class LandingMagazineLayout extends ThrottledLinearLayout {

    Context context;
    LinearLayout layout;
    TextView headText;
    TextView bodyText;

    public LandingMagazineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(final String name, final String columnName, final String magazineId) {
        headText.setText(name);
        bodyText.setText(columnName);
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);
                Intent intent = new Intent(context, ComicMagazineTitleList.class);
                intent.putExtra("magazine_id", magazineId);
                // The body text (columnName) becomes the next screen's title; the head text is
                // shown here only.
                intent.putExtra("magazine_title", columnName);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.magazineLayout);
        headText = (TextView) findViewById(R.id.colHead);
        bodyText = (TextView) findViewById(R.id.colBody);
    }
}
