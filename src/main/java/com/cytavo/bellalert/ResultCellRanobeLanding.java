/*
 * Binds one row of a ranobe landing list: a title coloured by status, the author, and an add
 * button labelled by any existing alert or a "close" status. A tap packages the item into an
 * AddPanelParam and passes it to the registered RanobeAlertPanelListener. The two entry points
 * differ only in which screen they register, SearchResult or AuthorTitleList, so both must
 * implement the interface.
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

public class ResultCellRanobeLanding extends DelayedEnableLayout {
    TextView titleView;
    TextView authorView;
    Button addButton;
    View endSpace;

    Context context;

    private RanobeAlertPanelListener alertPanelListener;

    public ResultCellRanobeLanding(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }
    /**
     * Binds first and registers the listener second; the order does not matter because the
     * listener is read only on tap.
     */
    public void bindWithResult(final ResultItem item, SearchResult result) {
        bind(item);
        setCallbacksOpenAlertPanel(result);
    }
    public void bindWithTitleList(final ResultItem item, AuthorTitleList result) {
        bind(item);
        setCallbacksOpenAlertPanel(result);
    }
    /**
     * bind alone leaves the listener as it was, so a caller using it directly must call
     * setCallbacksOpenAlertPanel before any tap, or the click handler calls a null listener.
     */
    public void bind(final ResultItem item) {
        titleView.setText(item.title);

        // status "calc", "next" and "today" map to their colour resources; anything else,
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

        authorView.setText(item.author);

        // Either a books or a kindle reminder id counts as registered, and this check comes before
        // the "close" status. In every case the button stays enabled and still opens the panel.
        if (!item.booksReminderId.equals("") || !item.kindleReminderId.equals("")) {
            addButton.setText("アラート\n登録済み");
            addButton.setBackgroundResource(R.drawable.button_shape_add_button_square_disabled);
        } else if (item.status.equals("close")) {
            addButton.setText("完結");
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
                // Carries regTitle, author, publisher, category, master id and kind, with
                // searchIndex "Books" and source "ranobe"; "ranobe" is also passed as the kind
                // argument.
                final AddPanelParam param = new AddPanelParam();
                param.searchIndex = "Books";
                param.title = item.regTitle;
                param.masterId = item.id;
                param.author = item.author;
                param.publisher = item.publisher;
                param.category = item.category;
                param.source = "ranobe";
                param.kindKey = item.itemKind;

                alertPanelListener.onAddRequested(param, "ranobe");
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        authorView = (TextView) findViewById(R.id.author);
        addButton = (Button) findViewById(R.id.addButton);
        endSpace = findViewById(R.id.endSpace);
    }
    public void setCallbacksOpenAlertPanel(RanobeAlertPanelListener listener) {
        alertPanelListener = listener;
    }
    public interface RanobeAlertPanelListener {
        public void onAddRequested(AddPanelParam param, String kind);
    }

}
