package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * List footer that shows a loading indicator while the next page is fetched.
 */
public class OwnershipShelfFooterLayout extends LinearLayout {
    public View loadingView;

    public OwnershipShelfFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so this lookup cannot move into the
        // constructor.
        loadingView = findViewById(R.id.loading);
    }
}
