/*
 * Plain LinearLayout subclass used as the news list header view, keeping the context it was built
 * with.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NewsListHeaderCellLayout extends LinearLayout {

    Context context;

    public NewsListHeaderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }
}
