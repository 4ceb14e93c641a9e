/*
 * Builds the game search cell: title and manufacturer text fields plus a search button, reporting
 * to the parent given to bind. onFinishInflate finds the views, then bind fills both fields,
 * installs the listeners and registers the parent for the three callbacks. Each field tap opens a
 * modal dialog with a separate EditText prefilled from that field. Pressing Enter copies the text
 * back, calls that field's callback and dismisses the dialog. Cancel only logs, so the field and
 * parent are left untouched.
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

public class AlertRegpurchaseSearchGameCellLayout extends ThrottledLinearLayout {

    Context context;

    EditText titleInput;
    EditText manufacturerInput;
    Button searchButton;

    /**
     * Shared by both fields: each tap overwrites it with the new dialog, and the Enter handlers
     * dismiss through it.
     */
    AlertDialog dialog;


    public interface TitleFocusLostCallback {
        public void onTitleChanged(View view, String title);
    }
    private TitleFocusLostCallback titleFocusLostCallback;
    public void setCallbacksTitleFocusLost(TitleFocusLostCallback callback) {
        titleFocusLostCallback = callback;
    }
    /**
     * Despite its name, this callback runs only when Enter commits the manufacturer dialog, not
     * when the field loses focus.
     */
    public interface ManufacturerFocusLostCallback {
        public void onManufacturerFocusLost(View view, String manufacturer);
    }
    private ManufacturerFocusLostCallback manufacturerFocusLostCallback;
    public void setCallbacksManufacturerFocusLost(ManufacturerFocusLostCallback callback) {
        manufacturerFocusLostCallback = callback;
    }

    public interface SearchGameCallback {
        public void onSearchGame();
    }
    private SearchGameCallback searchGameCallback;
    public void setCallbacksSearchGame(SearchGameCallback callback) {
        searchGameCallback = callback;
    }


    public AlertRegpurchaseSearchGameCellLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
    }


    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        titleInput = (EditText)findViewById(R.id.title_input);
        manufacturerInput = (EditText)findViewById(R.id.manufacturer_input);
        searchButton = (Button)findViewById(R.id.search_button);
    }

    // Bind document data to the layout
    public void bind(String title, String manufacturer, AlertRegpurchaseSearch parent) {
        // Requires onFinishInflate to have run, since it dereferences the views found there.
        // Calling it again replaces all listeners and callbacks.
        titleInput.setText(title);
        manufacturerInput.setText(manufacturer);

        // Set listener for game title
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes 1000 and the tapped view to the inherited disableForDelay before the
                // dialog opens.
                disableForDelay(1000, v);
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(titleInput.getText());
                // The dialog gets the EditText copy, so the title field changes only when Enter
                // commits and keeps its text on Cancel.
                dialog = createInputDialog(edittext, "タイトル").create();
                // The keyboard is requested after the dialog is shown, when the EditText is
                // attached to a window.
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
                        // Only Enter's ACTION_DOWN commits and returns true; every other key,
                        // including Enter's ACTION_UP, returns false so the EditText handles it
                        // normally.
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


        // Set listener for manufacturer
        manufacturerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                disableForDelay(1000, v);
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(manufacturerInput.getText());
                // Same flow as the title dialog, with the manufacturer label in the prompt and the
                // manufacturer callback on commit.
                dialog = createInputDialog(edittext, "メーカー").create();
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
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            manufacturerInput.setText(edittext.getText());
                            // The field is updated first, so the callback gets both the committed
                            // string and the view already showing it. For example, typing a maker
                            // name and pressing Enter passes that name here before the dialog
                            // closes.
                            manufacturerFocusLostCallback.onManufacturerFocusLost(manufacturerInput, manufacturerInput.getText().toString());
                            dialog.dismiss();
                            return true;
                        } else return false;
                    }
                });
            }
        });

        // The search callback takes no arguments; the parent has the field values only from the
        // commits reported earlier.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableForDelay(1000, v);
                searchGameCallback.onSearchGame();
            }
        });

        // Set after the listeners, which read these fields only when they fire. parent must
        // implement all three interfaces.
        setCallbacksTitleFocusLost(parent);
        setCallbacksManufacturerFocusLost(parent);
        setCallbacksSearchGame(parent);
    }

    /**
     * Returns a builder that the caller creates and shows. The title is key followed by a fixed
     * prompt suffix, and the only button is Cancel, which just logs.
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
