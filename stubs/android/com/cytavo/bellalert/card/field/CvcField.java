// Stand-in for the card form SDK's security code field (not served): a field checked by the app's
// CvcValidator, with a help icon at its end that calls the given listener when tapped.
package com.cytavo.bellalert.card.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.payment.ui.CvcValidator;
import app.payment.ui.ValidatedEditText;

public class CvcField extends ValidatedEditText {
    private View.OnClickListener helpListener;

    public CvcField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_help, 0);
    }

    public void setOnHelpIconClickListener(View.OnClickListener listener) {
        helpListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && helpListener != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            helpListener.onClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean isValueValid() {
        return CvcValidator.isValidCvc(getText().toString());
    }
}
