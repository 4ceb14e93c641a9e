/*
 * Builds a list cell for one comic title, shared by the author title list and the search result
 * screens. Both public bind methods run the same bindItem. bindItem colors the title by status,
 * picks the add button's label and background, and wires a tap to build an AddPanelParam. Each
 * bind method then stores its own screen as the listener. The click handler reads that field when
 * tapped, so the request goes to whichever screen bound the cell last.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.AddPanelParam;
import app.ui.DelayedEnableLayout;
import model.ResultItem;

public class ResultCellComicLanding extends DelayedEnableLayout {

    TextView titleView;
    TextView authorView;
    Button addButton;
    View endSpace;

    // 画面遷移
    Context context;

    // コールバック宣言(Activityへのデータ受け渡しのため)
    public interface ComicAlertPanelListener {
        void onAddRequested(AddPanelParam param, String ncategory);
    }

    private ComicAlertPanelListener alertPanelListener;

    // コンストラクタ
    public ResultCellComicLanding(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }

    // データ設定
    private void bindItem(final ResultItem item) {

        // The title color then follows status: calc, next and today each map to a theme color, and
        // every other value, close included, falls back to black.
        titleView.setText(item.title);
        // 状態カラー
        if (item.status.equals("calc")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorCalculated));
        } else if (item.status.equals("next")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorScheduled));
        } else if (item.status.equals("today")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorToday));
        } else {
            titleView.setTextColor(Color.BLACK);
        }
        authorView.setText(item.author);
        if (item.booksReminderId.equals("") && item.kindleReminderId.equals("")) {
            // A finished series with no reminder shows 完結 on the disabled background. The button
            // is still enabled below, so a tap still opens the panel.
            if (item.status.equals("close")) {
                addButton.setText("完結");
                addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
            } else {
                addButton.setText("アラート\n登録\n(無料)");
                addButton.setBackgroundResource(R.drawable.button_shape_add_button_square);
            }
        } else {
            addButton.setText("アラート\n登録済み");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
        }
        // Enabled in all three label cases; only text and background differ.
        addButton.setEnabled(true);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000,v);
                AddPanelParam param=new AddPanelParam();
                param.searchIndex="Books";
                // The panel title is the title to register, not the title shown in the cell.
                param.title=item.regTitle;
                param.masterId=item.id;
                param.author=item.author;
                param.publisher=item.publisher;
                param.category=item.category;
                // Source and the category string passed to the listener are both comic, so the
                // receiving screen can tell this request from the author cell's.
                param.source="comic";
                param.kindKey=item.itemKind;

                // ＡＬＥＲＴパネルを呼び出す
                alertPanelListener.onAddRequested(param,"comic");
            }
        });
    }
    /**
     * Used by the author's title list; AuthorTitleList must implement ComicAlertPanelListener to
     * be passed here.
     */
    public void bindAuthorList(final ResultItem item, AuthorTitleList actionbar) {

        bindItem(item);
        // AuthorTitleList側の設定
        setCallbacksOpenAlertPanel(actionbar);
    }
    /**
     * Used by the search result screen; SearchResult must implement ComicAlertPanelListener as
     * well.
     */
    public void bindSearchResult(final ResultItem item, SearchResult actionbar) {

        bindItem(item);
        // SearchResult側の設定
        setCallbacksOpenAlertPanel(actionbar);
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author);
        addButton = (Button) findViewById(R.id.addButton);
        endSpace = (View) findViewById(R.id.endSpace);
    }

    /**
     * This interface is separate from the author cell's, so a screen implements each one it wants
     * to receive.
     */
    public void setCallbacksOpenAlertPanel(ComicAlertPanelListener listener) {
        alertPanelListener = listener;
    }

}
