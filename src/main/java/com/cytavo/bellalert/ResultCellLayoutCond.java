/*
 * Builds a cell that shows one search condition as a heading and a body. bind writes the item's
 * title to the head view and its url field to the body view, and turns off clicks on the row.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.ResultItem;

public class ResultCellLayoutCond extends RelativeLayout {

    RelativeLayout itemLayout;
    TextView headView;
    TextView bodyView;

    // 画面遷移
    Context context;

    // コンストラクタ
    public ResultCellLayoutCond(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
        headView = (TextView) findViewById(R.id.colHead);
        bodyView = (TextView) findViewById(R.id.colBody);
    }

    // データ設定
    public void bind(ResultItem item) {
        // Clicks on the row are turned off on every bind, so a reused row never reacts to taps.
        itemLayout.setClickable(false);
        headView.setText(item.title);
        bodyView.setText(item.url);
    }
}
