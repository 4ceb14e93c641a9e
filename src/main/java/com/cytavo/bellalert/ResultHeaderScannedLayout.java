/*
 * Shows the scanned code above a result list; bindCode needs the views found by onFinishInflate.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultHeaderScannedLayout extends LinearLayout {
    LinearLayout itemLayout;

    TextView codeLabel;
    TextView codeInput;

    Context context;

    public ResultHeaderScannedLayout(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    /**
     * Turns off clicking on the container and shows the code as given; the label keeps its layout
     * text.
     */
    public void bindCode(String code) {
        itemLayout.setClickable(false);

        codeInput.setText(code);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        codeLabel = (TextView) findViewById(R.id.code);
        codeInput = (TextView) findViewById(R.id.code_input);
    }
}
