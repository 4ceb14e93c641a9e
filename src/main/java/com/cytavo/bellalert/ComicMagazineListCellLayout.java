package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.MagazineItem;

/**
 * One row of the magazine list: the label list's row, bound to a magazine. Only the last row
 * shows the trailing spacer.
 */
public class ComicMagazineListCellLayout extends RanobeLabelListCellLayout {

    public ComicMagazineListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(MagazineItem item, boolean lastRow) {
        titleView.setText(item.title);
        endSpaceView.setVisibility(lastRow ? View.VISIBLE : View.GONE);
    }
}
