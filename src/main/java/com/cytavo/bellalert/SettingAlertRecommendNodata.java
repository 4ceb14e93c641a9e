/*
 * Row shown when there is no recommendation. After inflation it keeps its item container and
 * description text, and disableClick turns off clicks on that container, which works only once
 * onFinishInflate has run.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingAlertRecommendNodata extends LinearLayout {

    LinearLayout itemLayout;
    TextView descriptionBody;

    Context context;

    public SettingAlertRecommendNodata(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

    }

    public void disableClick() {
        itemLayout.setClickable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        descriptionBody = (TextView) findViewById(R.id.descriptionBody);

    }

}
