/*
 * Builds a list cell for an author search result. bind writes the author name, then sets the add
 * button's label and background from the item's two reminder ids. It then wires a tap that builds
 * an AddPanelParam and hands it to the alert panel listener. bind stores the SearchResult passed
 * in as that listener only after wiring the handler, which is fine because the handler reads the
 * field only when tapped. The views come from onFinishInflate, so inflation must finish before
 * bind runs.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.AddPanelParam;
import app.ui.DelayedEnableLayout;
import model.ResultItem;

public class ResultCellAuthorLanding extends DelayedEnableLayout {

    TextView titleView;
    Button addButton;
    View endSpace;

    // 画面遷移
    Context context;

    // コールバック宣言(Activityへのデータ受け渡しのため)
    public interface AlertPanelListener {
        void onAddRequested(AddPanelParam param, String ncategory);
    }

    private AlertPanelListener alertPanelListener;

    // コンストラクタ
    public ResultCellAuthorLanding(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }

    // データ設定
    public void bind(final ResultItem item, SearchResult actionbar) {

        titleView.setText(item.author);
        // Both ids empty means no alert is registered yet, and either id non-empty shows the
        // registered label. The ids are compared with equals, so both must be non-null.
        if (item.booksReminderId.equals("") && item.kindleReminderId.equals("")) {
            addButton.setText("アラート\n登録\n(無料)");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square);
        } else {
            addButton.setText("アラート\n登録済み");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
        }
        // The button is enabled in both branches, so a registered author can still be tapped to
        // open the panel. Only the label and background tell the two states apart.
        addButton.setEnabled(true);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000,v);
                AddPanelParam param=new AddPanelParam();
                // An author request sends an empty title and publisher. Only id, author, category
                // and kind come from the item, and source is fixed to author, matching the
                // category string given to the listener.
                param.searchIndex="Books";
                param.title="";
                param.masterId=item.id;
                param.author=item.author;
                param.publisher="";
                param.category=item.category;
                param.source="author";
                param.kindKey=item.itemKind;

                // ＡＬＥＲＴパネルを呼び出す
                alertPanelListener.onAddRequested(param,"author");
            }
        });

        // SearchResult側の設定
        setCallbacksOpenAlertPanel(actionbar);
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        addButton = (Button) findViewById(R.id.addButton);
        endSpace = (View) findViewById(R.id.endSpace);
    }

    /**
     * Each bind replaces this, and the click handler reads the field at tap time, so the listener
     * set last receives every later tap.
     */
    public void setCallbacksOpenAlertPanel(AlertPanelListener listener) {
        alertPanelListener = listener;
    }

}
