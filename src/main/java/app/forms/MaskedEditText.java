/*
 * Reformats an EditText's text after every edit using the subclass's formatText. A
 * single-character deletion that hits the last character of the suffix is widened to cut the whole
 * suffix length from the end before formatting.
 */
package app.forms;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public abstract class MaskedEditText extends ValidatedEditText implements TextWatcher {

    private final String suffix;
    private boolean deletingSuffix;

    public MaskedEditText(Context context, AttributeSet attrs, String suffix) {
        super(context, attrs);
        this.suffix = suffix;
        attachTextWatcher();
    }

    private void attachTextWatcher() {
        this.addTextChangedListener(this);
    }

    private void setTextKeepCursor(String text) {
        // The watcher is detached so that the setText below does not re-enter afterTextChanged.
        this.removeTextChangedListener(this);
        int cursorPosition = this.getSelectionEnd();
        // Keeps the cursor's distance from the end. For example, text of length 4 with the cursor
        // at 2, replaced by 6 characters, puts the cursor at 4.
        cursorPosition = cursorPosition - getText().length() + text.length();
        this.setText(text);
        this.setSelection(cursorPosition);
        this.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String format = s.toString();
        if (deletingSuffix) {
            // With suffix " kg", deleting the g of "12 kg" leaves "12 k". Cutting three characters
            // gives "1", so the digit before the suffix goes as well.
            format = format.substring(0, format.length() - suffix.length());
        }
        format = formatText(format);
        setTextKeepCursor(format);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The suffix must be non-empty, or charAt throws here.
        char lastSuffixChar = this.suffix.charAt(suffix.length() - 1);
        deletingSuffix =
                start < s.length() && s.charAt(start) == lastSuffixChar && count == 1 && after == 0;
    }

    abstract protected String formatText(String text);
}
