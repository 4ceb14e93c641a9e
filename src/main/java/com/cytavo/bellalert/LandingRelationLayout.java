/*
 * A list row for a related work. bind shows the relation's title and registers a click handler.
 * The handler strips bracketed tags from the title and opens a landing screen for the relation's
 * id. The relation's type decides which landing screen is opened.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;
import model.RelationInfo;

public class LandingRelationLayout extends ThrottledLinearLayout {

    Context context;
    LinearLayout layout;
    TextView titleText;

    public LandingRelationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(final RelationInfo relation) {
        titleText.setText(relation.title);
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);
                // The type is logged on every click under the "dbg" tag.
                Log.d("dbg", relation.type);
                // Drop bracketed tags from the title
                String title = relation.title.replaceAll("\\[.+\\]", "");
                // The pattern is greedy, so "Foo [a] Bar [b]" becomes "Foo " with everything from
                // the first "[" to the last "]" removed; only the exact type "Work" opens
                // ComicLanding, and every other type, including an unknown one, opens
                // RanobeLanding.
                if (relation.type.equals("Work")) {
                    Intent intent = new Intent(context, ComicLanding.class);
                    intent.putExtra("id", relation.id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, RanobeLanding.class);
                    intent.putExtra("id", relation.id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.relationLayout);
        titleText = (TextView) findViewById(R.id.title);
    }
}
