/*
 * Shows an empty-state message and an action button for one of two kinds of missing data, picked
 * by the entry's type, and reports a tap to the fragment as a tab index. bind installs the click
 * handler and then registers the fragment as the listener; the handler reads the field only when
 * tapped, so that order works.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OwnershipProductNoData extends RelativeLayout {
    TextView titleView;
    Button actionButton;
    /**
     * Callback of ShowDetailListener
     */
    private ShowDetailListener showDetailCallbacks;

    public interface ShowDetailListener {
        void onShowDetail(int tab);
    }


    public OwnershipProductNoData(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    public void bind(AlertEntry entry, OwnershipProductFragment fragment) {
        //OwnershipStatus or OwnershipReview
        if (entry.type.equals("ownershipNoData")) {
            titleView.setText("この商品の所有管理情報はまだありません");
            actionButton.setText("ここをタップして所有情報を記録");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailCallbacks.onShowDetail(0);
                }
            });
        } else {
            titleView.setText("この商品の感想はまだありません");
            actionButton.setText("ここをタップして感想を書く");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailCallbacks.onShowDetail(1);
                }
            });
        }
        setCallbacksShowDetail(fragment);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation; bind writes through these fields.
        titleView = (TextView) findViewById(R.id.title);
        actionButton = (Button) findViewById(R.id.actionButton);
    }

    public void setCallbacksShowDetail(ShowDetailListener callbacks) {
        this.showDetailCallbacks = callbacks;
    }
}
