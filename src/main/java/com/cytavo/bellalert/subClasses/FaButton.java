package com.cytavo.bellalert.subClasses;

import android.content.Context;
import android.util.AttributeSet;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconButton;

/**
 * A button that draws FontAwesome icons written as {fa-name} in its text.
 */
public class FaButton extends IconButton {

    public FaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static {
        // Registers the FontAwesome icons once, when the class loads, before any instance is
        // built.
        Iconify.with(new FontAwesomeModule());
    }
}
