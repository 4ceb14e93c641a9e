package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Empty footer row that keeps the last list row clear of the banner ad. It carries no behaviour
 * beyond the layout it is inflated from.
 */
public class BlankListFooterCellLayout extends LinearLayout {

    public BlankListFooterCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
