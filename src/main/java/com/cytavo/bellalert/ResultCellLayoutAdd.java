/*
 * Builds a footer cell that offers to register an alert for the current search conditions.
 * bindAddButton branches on addMode. Mode 0 labels the button as premium-only and sends a tap to
 * PremiumIndex. Any other value copies the item's fields and the media type into an AddPanelParam
 * and starts AddPanel with it, the kindle flag and editable set to true. onAttachedToWindow
 * enlarges the layout and button when the label holds the premium marker, so bindAddButton must
 * run before attachment for the size to match the mode.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.ui.AddPanelParam;
import app.ui.DelayedEnableLayout;
import model.ResultItem;

public class ResultCellLayoutAdd extends DelayedEnableLayout {

    Button addButton;

    // 画面遷移
    Context context;

    DisplayMetrics displayMetrics;

    // コンストラクタ
    public ResultCellLayoutAdd(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;

        // Density is read once here and used in onAttachedToWindow to turn dp sizes into pixels.
        this.displayMetrics = context.getResources().getDisplayMetrics();
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = (Button) findViewById(R.id.addButton);
    }

    // データ設定
    public void bindAddButton(final ResultItem item, final String mediaType, final String kindleEnabled, int addMode) {
        // Only 0 counts as the premium-only mode; every other value, negative ones included, takes
        // the full registration path.
        if (addMode == 0) {
            addButton.setText("この条件でアラートを登録\n(プレミアムユーザー限定)");
            // ボタンのクリックイベント登録
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000,v);
                    // プレミアム登録画面へ遷移
                    Intent i = new Intent(context, PremiumIndex.class);
                    context.startActivity(i);
                }
            });
            // Asks for a new layout pass after the longer two-line label is set.
            requestLayout();
        } else {
            addButton.setText("この条件でアラートを登録");
            // ボタンのクリックイベント登録
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000,v);
                    AddPanelParam param=new AddPanelParam();
                    param.searchIndex=mediaType;
                    param.title=item.title;
                    param.masterId=item.id;
                    param.author=item.author;
                    param.publisher=item.publisher;
                    param.actor=item.actor;
                    param.director=item.director;
                    param.artist=item.artist;
                    param.manufacturer=item.manufacturer;
                    param.browseNode=item.browseNode;
                    param.parentId=item.parentId;
                    param.parentName=item.parentName;
                    param.ownerId=item.ownerId;
                    param.ownerName=item.ownerName;
                    param.category=item.category;
                    param.categoryKey=item.categoryKey;
                    param.kindKey=item.kindKey;
                    // rawPrice takes the item's price string as it is, with no parsing.
                    param.rawPrice=item.price;

                    // ＡＬＥＲＴパネルを呼び出す
                    Intent i = new Intent(context, AddPanel.class);
                    i.putExtra("param",param);
                    i.putExtra("kindleEnable",kindleEnabled);
                    i.putExtra("editable",true);
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 座標変換のためdp取得
        float dp = this.displayMetrics.density;
        // The mode is detected from the label text rather than stored. If the premium label set in
        // bindAddButton stops containing this phrase, the resize stops happening.
        if (addButton.getText().toString().contains("プレミアムユーザー限定")) {
            {
                RelativeLayout v = (RelativeLayout)findViewById(R.id.itemLayout);
                ViewGroup.LayoutParams lparams=v.getLayoutParams();
                // Heights are in dp and cast to int, which truncates. At density 2.0 the layout
                // becomes 150 px and the button 110 px; at 1.5 they become 112 and 82.
                lparams.height=(int) (75 * dp);
                v.setLayoutParams(lparams);
            }
            {
                ViewGroup.LayoutParams lparams=addButton.getLayoutParams();
                lparams.height=(int) (55 * dp);
                addButton.setLayoutParams(lparams);
            }
        }
    }
}
