/*
 * Base field that validates itself on losing focus through the subclass's isValueValid and marks
 * errors only by text color.
 */
package app.payment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.cytavo.bellalert.R;

public abstract class ValidatedEditText extends EditText implements View.OnFocusChangeListener {
    private boolean valid = false;

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocusListener();
    }

    private void setupFocusListener() {
        this.setOnFocusChangeListener(this);
    }

    public boolean validate() {
        valid = isValueValid();

        // An empty field shows no error even when invalid, though false is still returned.
        if (valid || getText().toString().equals("")) {
            setError(null);
        } else {
            setError(getResources().getString(R.string.field_error_default));
        }

        return valid;
    }

    protected abstract boolean isValueValid();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) validate();
    }

    @Override
    public void setError(CharSequence error) {
        if (error == null) {
            setTextColor(getResources().getColor(android.R.color.black));
        } else {
            setTextColor(getResources().getColor(R.color.baColorDelete));
        }
    }
}
