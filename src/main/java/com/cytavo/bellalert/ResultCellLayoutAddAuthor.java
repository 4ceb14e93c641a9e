/*
 * Builds the head cell of an author's title list, which shows existing reminders and offers to add
 * one. bindAuthor reveals a books row and a kindle row for each non-empty reminder id, and a tap
 * on either row passes that id to the reminder listener. It marks the add button as registered
 * when either id is set, and wires the button to pass an AddPanelParam to the alert panel
 * listener. setActivity must be called before bindAuthor, because bindAuthor installs the stored
 * AuthorTitleList as both listeners.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.AddPanelParam;
import app.ui.ThrottledLinearLayout;
import model.ResultItem;

public class ResultCellLayoutAddAuthor extends ThrottledLinearLayout {

    Button addButton;
    LinearLayout booksRegisteredLayout;
    LinearLayout kindleRegisteredLayout;
    ImageView kindleRegisteredIconView;

    /**
     * The screen that receives both callbacks; written by setActivity and read only at the end of
     * bindAuthor.
     */
    AuthorTitleList authorTitleList;

    // 画面遷移
    Context context;

    // コールバック宣言(Activityへのデータ受け渡しのため)
    public interface ReminderListener {
        void onReminderRequested(String authorId);
    }

    private ReminderListener reminderListener;

    public interface AlertPanelListener {
        void onAddRequested(AddPanelParam param, String ncategory);
    }

    private AlertPanelListener alertPanelListener;

    // コンストラクタ
    public ResultCellLayoutAddAuthor(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addButton = (Button) findViewById(R.id.addButton);
        booksRegisteredLayout = (LinearLayout) findViewById(R.id.booksRegisteredLayout);
        kindleRegisteredLayout = (LinearLayout) findViewById(R.id.kindleRegisteredLayout);

        // The kindle icon is tinted once at inflation, so binding never needs to recolor it.
        kindleRegisteredIconView = (ImageView) findViewById(R.id.kindleRegisteredIconView);
        // ImageViewのアイコン色を変更
        kindleRegisteredIconView.setColorFilter(getResources().getColor(R.color.baColorAmazon));
    }

    // データ設定
    public void bindAuthor(final ResultItem item, final String mediaType, final String kindleEnabled) {

        // 第1アイテムが登録済みの場合
        if (!item.booksReminderId.equals("")) {
            // This method only ever makes the rows visible. When an id is empty, its row keeps
            // whatever visibility it already had.
            booksRegisteredLayout.setVisibility(VISIBLE);
            // クリックイベント登録
            booksRegisteredLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    reminderListener.onReminderRequested(item.booksReminderId);
                }
            });
        }

        // 第2アイテムが登録済みの場合
        if (!item.kindleReminderId.equals("")) {
            kindleRegisteredLayout.setVisibility(VISIBLE);
            // クリックイベント登録
            kindleRegisteredLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only the kindle row passes through disableForDelay before the callback; the
                    // books row calls the listener directly.
                    disableForDelay(1000,v);
                    reminderListener.onReminderRequested(item.kindleReminderId);
                }
            });
        }

        // 1つ以上アイテムが登録済みの場合
        if (!item.booksReminderId.equals("") || !item.kindleReminderId.equals("")) {
            // Either id being set is enough for the registered label. The button keeps its enabled
            // state and click handler, so a tap still opens the panel.
            addButton.setText("アラート登録済み");
            addButton.setBackground(getResources().getDrawable(R.drawable.button_shape_add_button_square_disabled));
        }

        // ボタンのクリックイベント登録
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000,v);
                AddPanelParam param=new AddPanelParam();
                param.searchIndex=mediaType;
                param.title=item.title;
                param.masterId=item.id;
                param.author=item.author;
                param.publisher=item.publisher;
                param.parentId=item.parentId;
                param.parentName=item.parentName;
                param.ownerId=item.ownerId;
                param.ownerName=item.ownerName;
                param.category=item.category;
                // Source comes from the item's targetType, while the category string passed to the
                // listener is always author.
                param.source=item.targetType;
                param.kindKey=item.kindKey;
                param.rawPrice=item.price;

                // ＡＬＥＲＴパネルを呼び出す
                alertPanelListener.onAddRequested(param,"author");
            }
        });

        // AuthorTitleList側の設定
        setCallbacksOpenReminder(authorTitleList);
        // Both listeners are installed after the handlers are wired, which works because every
        // handler reads its listener field only when tapped.
        setCallbacksOpenAlertPanel(authorTitleList);
    }

    /**
     * Must be called before bindAuthor; otherwise both listeners are set to null and any tap on a
     * row or the add button fails.
     */
    public void setActivity(AuthorTitleList activity) {
        authorTitleList=activity;
    }

    public void setCallbacksOpenReminder(ReminderListener listener) {
        reminderListener = listener;
    }

    public void setCallbacksOpenAlertPanel(AlertPanelListener listener) {
        alertPanelListener = listener;
    }
}
