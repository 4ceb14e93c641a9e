/*
 * Shows an entry's info text in the child view with id title, found once inflation finishes.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OwnershipProductStatus extends RelativeLayout {
    TextView statusView;

    public OwnershipProductStatus(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    public void bind(final AlertEntry entry) {
        statusView.setText(entry.info);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind must run after this lookup, or statusView is still unset.
        statusView = (TextView) findViewById(R.id.title);
    }
}
