package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The heading row of a list section: a title on a coloured band.
 */
public class SectionHeader extends LinearLayout {

    public SectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a child with id sectionTitle; without it findViewById returns null and this throws.
     * The view is looked up on every call.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.sectionTitle)).setText(title);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        ((TextView) findViewById(R.id.sectionTitle)).setTextColor(color);
    }
}
