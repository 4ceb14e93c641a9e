/*
 * Binds a section heading: the entry title is shown and the edit button reports a tab index to the
 * fragment, which bind registers as the listener after installing the click handler.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

public class OwnershipProductSection extends LinearLayout {
    TextView titleView;
    IconButton editButton;
    /**
     * Callback of ShowDetailListener
     */
    private ShowDetailListener showDetailCallbacks;

    public interface ShowDetailListener {
        void onShowDetail(int tab);
    }

    public OwnershipProductSection(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    public void bind(final AlertEntry entry, OwnershipProductFragment fragment) {
        //OwnershipStatus or OwnershipReview
        titleView.setText(entry.title);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is chosen at tap time from the title: the one fixed title gives tab 0,
                // any other title tab 1.
                if (entry.title.equals("所有管理")) {
                    showDetailCallbacks.onShowDetail(0);
                } else {
                    showDetailCallbacks.onShowDetail(1);
                }
            }
        });
        setCallbacksShowDetail(fragment);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        // Cast to IconButton, so the layout's editButton must be that widget type.
        editButton = (IconButton) findViewById(R.id.editButton);
    }

    public void setCallbacksShowDetail(ShowDetailListener callbacks) {
        this.showDetailCallbacks = callbacks;
    }
}
