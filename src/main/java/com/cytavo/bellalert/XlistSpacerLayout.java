/*
 * A LinearLayout whose inner spacer TextView can be given a height in dp once the layout has been
 * inflated.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * xlist view 用のスペーサ
 */
public class XlistSpacerLayout extends LinearLayout{
    LinearLayout spacerLayout;
    TextView spacer;

    public XlistSpacerLayout(Context context,AttributeSet attr){
        super(context, attr);
    }

    /**
     * layoutの高さをdpで指定
     */
    public void setSpacerHeight(int dp){
        float density = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds: 15 dp at density 1.5 gives (int)(22.5 + 0.5) = 23 px.
        // Call this only after onFinishInflate, while before it spacer is still null.
        int height = (int)(dp * density + 0.5f);
        spacer.setHeight(height);
        spacer.setMinHeight(height);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        spacerLayout = findViewById(R.id.spacerLayout);
        spacer       = findViewById(R.id.spacer);
    }
}
