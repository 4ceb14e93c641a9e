/*
 * Binds one movie row in a landing list. The title is coloured by release status, and the add
 * button is labelled by whether an alert already exists or the item is already selling. A tap
 * builds an AddPanelParam and hands it to the registered listener instead of starting an activity.
 * bind registers result as that listener, so SearchResult must implement MovieAlertPanelListener,
 * and onFinishInflate must already have found the views.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import model.ResultItem;
import app.ui.AddPanelParam;
import app.ui.DelayedEnableLayout;

public class ResultCellMovieLanding extends DelayedEnableLayout {
    TextView titleView;
    Button addButton;
    View endSpace;

    Context context;

    private MovieAlertPanelListener alertPanelListener;

    public ResultCellMovieLanding(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    public void bind(final ResultItem item, SearchResult result) {
        titleView.setText(item.title);

        // status "calc", "next" and "today" each map to a colour resource; any other value,
        // including empty, is black.
        if (item.status.equals("calc")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorCalculated));
        } else if (item.status.equals("next")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorScheduled));
        } else if (item.status.equals("today")) {
            titleView.setTextColor(getResources().getColor(R.color.baColorToday));
        } else {
            titleView.setTextColor(Color.BLACK);
        }

        // A non-empty reminderId takes priority over status, so an item with an alert and status
        // "selling" still shows the registered label. Only the label and background change; the
        // button stays enabled and clickable in all three cases.
        if (!item.reminderId.equals("")) {
            addButton.setText("アラート\n登録済み");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
        } else if (item.status.equals("selling")) {
            addButton.setText("発売済み");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
        } else {
            addButton.setText("アラート\n登録\n(無料)");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square);
        }

        addButton.setEnabled(true);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableViewTemporarily(1000, view);
                // Sends regTitle, not the displayed title, with source "movie", the item's master
                // id and its kind; title and category come from the item as given.
                final AddPanelParam param = new AddPanelParam();
                param.searchIndex = "DVD";
                param.title = item.regTitle;
                param.category = item.category;
                param.source = "movie";
                param.masterId = item.id;
                param.kindKey = item.itemKind;

                alertPanelListener.onAddRequested(param, "movie");
            }
        });

        // This is set after the click listener is attached, which works because the field is read
        // only when the button is tapped.
        setCallbacksOpenAlertPanel(result);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        addButton = (Button) findViewById(R.id.addButton);
        endSpace = findViewById(R.id.endSpace);
    }
    public void setCallbacksOpenAlertPanel(MovieAlertPanelListener listener) {
        alertPanelListener = listener;
    }
    public interface MovieAlertPanelListener {
        public void onAddRequested(AddPanelParam param, String kind);
    }
}
