/*
 * Gives a list cell a single button that opens a result item's URL. Depending on the web-target
 * preference, the URL opens either in the app's InternalWeb screen or through the system's
 * ACTION_VIEW handler. The button is looked up in onFinishInflate, so bindItem can only work after
 * inflation has finished.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import model.ResultItem;
import app.ui.AppPrefs;

public class AuthorTitleListNewsEndCellLayout extends RelativeLayout {
    Button nextButton;
    Context context;

    public AuthorTitleListNewsEndCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call replaces the button's previous click listener. The item is captured here but its
     * url is only read when the button is tapped.
     */
    public void bindItem(final ResultItem item) {
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Any preference value other than "internal" falls back to the external viewer
                // chosen by the system.
                if (AppPrefs.getWebTarget(context).equals("internal")) {
                    Intent intent = new Intent(context, InternalWeb.class);
                    intent.putExtra("url",item.url);
                    context.startActivity(intent);
                } else {
                    Uri webpage = Uri.parse(item.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nextButton = findViewById(R.id.newsNext);
    }

}
