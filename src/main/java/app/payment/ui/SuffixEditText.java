/*
 * Text field that reformats its own text after every edit through the subclass's formatText and
 * acts as its own TextWatcher. beforeTextChanged flags a one-character deletion of a character
 * equal to the suffix's last one. afterTextChanged then cuts suffix-length characters off the end
 * before formatting.
 */
package app.payment.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public abstract class SuffixEditText extends ValidatedEditText implements TextWatcher {
    private final String suffix;
    private boolean deleting;

    public SuffixEditText(Context context, AttributeSet attrs, String suffix) {
        super(context, attrs);
        // The suffix is set before the watcher is registered, because every callback reads it.
        this.suffix = suffix;
        setupTextWatcher();
    }

    private void setupTextWatcher() {
        this.addTextChangedListener(this);
    }

    private void replaceTextKeepCursor(String newText) {
        // The watcher is detached so setText does not re-enter afterTextChanged. The cursor keeps
        // its distance from the end: position 3 in a 5-character text becomes 5 in a 7-character
        // text.
        this.removeTextChangedListener(this);

        int newPos = getSelectionEnd() - getText().length() + newText.length();

        this.setText(newText);
        this.setSelection(newPos);

        this.addTextChangedListener(this);
    }

    // TextWatcher implementation
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        String textToFormat;
        if (deleting) {
            textToFormat = text.substring(0, text.length() - suffix.length());
        } else {
            textToFormat = text;
        }

        replaceTextKeepCursor(formatText(textToFormat));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        char suffixLastChar = suffix.charAt(suffix.length()-1);
        // The start < length check keeps charAt inside the text.
        deleting = (start < s.length() && s.charAt(start) == suffixLastChar && count == 1 && after == 0);
    }

    protected abstract String formatText(String text);
}
