/*
 * Lays out one row of a movie title list: a colored title, an add button and a spacer shown only
 * under the last row. Child views are found once in onFinishInflate, so bindItem may only run
 * after inflation. The bind variants then store the screen that receives add-button clicks as an
 * ItemActionListener. The click handler reads that listener when tapped, not when bound, so
 * setting it after bindItem still works.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.ThrottledLinearLayout;

public class MovieTitleListCellLayout extends ThrottledLinearLayout {

    TextView titleView;
    ImageButton addButton;
    View endSpace;
    Context context;
    private ItemActionListener listener;

    /**
     * Callback through which a row hands an AddPanelParam for its title to the owning screen.
     */
    public interface ItemActionListener {
        void onAddClick(app.ui.AddPanelParam param);
    }


    public MovieTitleListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void bindItem (final app.ui.MovieTitleItem item, boolean isLast) {
        addButton.setTag(String.valueOf(item.id));

        // A non-empty reminderId grays the button. The else branch clears the filter so a reused
        // row does not keep the previous item's tint.
        if (!item.reminderId.equals("")) {
            addButton.setColorFilter(getResources().getColor(R.color.baColorDisabled));
        } else {
            addButton.setColorFilter(null);
        }

        // Status picks the title color: "calc", "next" and "today" each get their own color
        // resource, and anything else is black.
        if (item.status.equals("calc")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorCalculated));
        } else if (item.status.equals("next")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorScheduled));
        } else if (item.status.equals("today")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorToday));
        } else {
            titleView.setTextColor(Color.BLACK);
        }

        titleView.setText(item.title);
        // Only addEnable "1" wires the button; any other value disables and hides it.
        if (item.addEnable.equals("1")) {
            addButton.setEnabled(true);
            addButton.setOnClickListener(new View.OnClickListener() {
                // ＋ボタンをクリックした時
                public void onClick(View v) {
                    disableForDelay(1000, v);  // 多重起動抑止
                    // The parameter pairs fixed movie search values with this item's title,
                    // release date, subtitle and image, and passes its id as masterId.
                    app.ui.AddPanelParam param = new app.ui.AddPanelParam();
                    param.searchIndex = "DVD";
                    param.title = item.title;
                    param.releaseDate = item.openDate;
                    param.subtitle = item.subtitle;
                    param.browseNode = "562002";
                    param.type = "movie";
                    param.masterId = item.id;
                    param.imageUrl = item.imageUrl;

                    listener.onAddClick(param);
                }
            });
        } else {
            addButton.setEnabled(false);
            addButton.setVisibility(View.INVISIBLE);
            addButton.setOnClickListener(null);
        }

        // リスト最後で隙間として扱うView の表示・非表示を制御
        if (isLast) {
            endSpace.setVisibility(View.VISIBLE);
        } else {
            endSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Both bind variants run the same binding and differ only in which screen becomes the
     * listener.
     */
    public void bindItemForOpendate (final app.ui.MovieTitleItem item, final MovieOpendateTitleList owner, boolean isLast) {

        bindItem(item, isLast);

        // イベントのコールバックをセット
        setCallbacksOpenAlertPanel(owner);
    }

    public void bindItemForTitleList (final app.ui.MovieTitleItem item, final MovieTitleList owner, boolean isLast) {
        bindItem(item, isLast);

        // イベントのコールバックをセット
        setCallbacksOpenAlertPanel(owner);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs once after the row's XML children exist; bindItem relies on these references.
        titleView = (TextView) findViewById(R.id.title);
        addButton = (ImageButton) findViewById(R.id.addButton);
        endSpace = (View) findViewById(R.id.endSpace);
    }

    public void setCallbacksOpenAlertPanel(ItemActionListener listener) {
        this.listener = listener;
    }
}
