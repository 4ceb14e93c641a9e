/*
 * An EditText that checks its input when it loses focus, using the subclass's isInputValid. It
 * marks invalid input by text colour through the overridden setError.
 */
package app.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import app.resources.ResourceIds;
import com.cytavo.bellalert.R;

public abstract class ValidatedEditText extends EditText implements View.OnFocusChangeListener {
    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachFocusListener();
    }

    /**
     * Holds the result of the last validate call and is false until validate first runs.
     */
    private boolean valid = false;

    private void attachFocusListener() {
        setOnFocusChangeListener(this);
    }

    public boolean validate() {
        valid = isInputValid();
        if (!valid) {
            // Invalid but empty text is not coloured as an error, so a blank field stays black
            // while validate still returns false.
            if (!getText().toString().equals("")) {
                setError(getResources().getString(R.string.invalid_input));
            } else {
                setError(null);
            }
        } else {
            setError(null);
        }
        return valid;
    }

    protected abstract boolean isInputValid();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            validate();
        }
    }

    // Errors are shown only by the text colour, not by the default error popup.
    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            setTextColor(getResources().getColor(android.R.color.black));
        } else {
            setTextColor(getResources().getColor(ResourceIds.resourceId));
        }
    }
}
