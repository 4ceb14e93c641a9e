/*
 * A list row for a ranking item. bind shows the item's title and registers a click handler, and
 * the kind passed in chooses the screen that opens. "comic" opens ComicLanding, "ranobe" opens
 * RanobeLanding and "movie" opens MovieLanding. Each gets the item id and the title with its
 * bracketed tags stripped.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;
import model.TotalizeItem;

public class LandingTotalizeLayout extends ThrottledLinearLayout {

    Context context;
    LinearLayout layout;
    TextView titleText;

    public LandingTotalizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(final TotalizeItem item, final String kind) {
        titleText.setText(item.title);
        layout.setClickable(true);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);
                // Drop bracketed tags from the title
                String title = item.title.replaceAll("\\[.+\\]", "");
                // The greedy pattern strips from the first "[" to the last "]", e.g. "X [1] Y [2]"
                // becomes "X "; kind must match one of the three strings exactly, including case.
                if (kind.equals("comic")) {
                    Intent intent = new Intent(context, ComicLanding.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                } else if (kind.equals("ranobe")) {
                    Intent intent = new Intent(context, RanobeLanding.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                } else if (kind.equals("movie")) {
                    Intent intent = new Intent(context, MovieLanding.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.totalizeLayout);
        titleText = (TextView) findViewById(R.id.title);
    }
}
