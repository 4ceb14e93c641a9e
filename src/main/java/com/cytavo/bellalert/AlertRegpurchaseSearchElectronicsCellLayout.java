/*
 * Builds the electronics search cell: one title field and a search button, both reporting to a
 * parent given to bind. onFinishInflate finds the two views, and bind sets the title, installs the
 * listeners and registers the parent for both callbacks. Tapping the title opens a dialog whose
 * prefilled EditText is committed back only on Enter; Cancel leaves the field unchanged.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.ThrottledLinearLayout;

public class AlertRegpurchaseSearchElectronicsCellLayout extends ThrottledLinearLayout {

    Context context;

    EditText titleInput;
    Button searchButton;

    /**
     * Points at the most recent title dialog; the Enter handler dismisses it through this field.
     */
    AlertDialog dialog;


    public interface TitleFocusLostCallback {
        public void onTitleChanged(View view, String title);
    }
    private TitleFocusLostCallback titleFocusLostCallback;
    public void setCallbacksTitleFocusLost(TitleFocusLostCallback callback) {
        titleFocusLostCallback = callback;
    }

    public interface SearchElectronicsCallback {
        public void onSearchElectronics();
    }
    private SearchElectronicsCallback searchElectronicsCallback;
    public void setCallbacksSearchElectronics(SearchElectronicsCallback callback) {
        searchElectronicsCallback = callback;
    }

    public AlertRegpurchaseSearchElectronicsCellLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
    }


    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        titleInput = (EditText)findViewById(R.id.title_input);
        searchButton = (Button)findViewById(R.id.search_button);
    }

    // Bind document data to the layout
    public void bind(String title, AlertRegpurchaseSearch parent) {
        // Must run after onFinishInflate, since titleInput comes from there; a later call replaces
        // every listener and callback.
        titleInput.setText(title);

        // Set listener for title
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                disableForDelay(1000, v);
                // A fresh EditText per tap is the dialog's content and starts from the field's
                // current text, so the field changes only on commit.
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(titleInput.getText());
                dialog = createInputDialog(edittext, "タイトル").create();
                // The keyboard is shown from onShow, when the dialog's window and the EditText
                // exist.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext, 0);
                    }
                });
                dialog.show();
                edittext.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only Enter's ACTION_DOWN commits and consumes the event; other keys
                        // return false and reach the EditText normally.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            titleInput.setText(edittext.getText());
                            titleFocusLostCallback.onTitleChanged(titleInput, titleInput.getText().toString());
                            dialog.dismiss();
                            return true;
                        } else return false;
                    }
                });
            }
        });

        // The search callback carries no data; the parent already has the title from the title
        // callback.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableForDelay(1000, v);
                searchElectronicsCallback.onSearchElectronics();
            }
        });

        // Registered after the listeners, which read these fields only when fired. parent must
        // implement both interfaces.
        setCallbacksTitleFocusLost(parent);
        setCallbacksSearchElectronics(parent);
    }

    /**
     * Returns an unshown builder titled with key plus a fixed prompt suffix. Its single Cancel
     * button only logs.
     */
    private AlertDialog.Builder createInputDialog(final EditText edittext, String key) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(key + "を入力してください");
        dialog.setView(edittext);

        dialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d("dbg", "dialog canceled");
            }
        });

        return dialog;
    }

}
