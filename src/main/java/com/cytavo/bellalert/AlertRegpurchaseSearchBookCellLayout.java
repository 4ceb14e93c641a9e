/*
 * Shows the book search form and turns each tap on its title, author or publisher field into a
 * small dialog containing a fresh text box filled with the field's current text. Pressing Enter in
 * that dialog copies the text back, notifies the matching listener and closes the dialog, while
 * the cancel button only logs. bind fills the fields, installs these click handlers and makes one
 * AlertRegpurchaseSearch instance the listener for all four callbacks. It must run after
 * inflation, once onFinishInflate has looked up the views.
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

import app.ui.ThrottledLinearLayout;

/**
 * Every tap handler here, including the one on the search button, first passes 1000 and the tapped
 * view to the inherited disableForDelay.
 */
public class AlertRegpurchaseSearchBookCellLayout extends ThrottledLinearLayout {
    EditText titleInput;
    EditText authorInput;
    EditText publisherInput;
    Button searchButton;
    /**
     * Shared by all three fields and reassigned on every tap, so it holds the most recently
     * created dialog. Each Enter handler dismisses whichever dialog this field holds at that
     * moment.
     */
    androidx.appcompat.app.AlertDialog dialog;
    Context context;

    public AlertRegpurchaseSearchBookCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups fill the fields that bind uses, so calling bind before inflation finishes
        // would reach null views.
        titleInput  = (EditText) findViewById(R.id.title_input);
        authorInput = (EditText) findViewById(R.id.author_input);
        publisherInput = (EditText) findViewById(R.id.publisher_input);
        searchButton = (Button) findViewById(R.id.search_button);

    }

    public interface TitleListener {
        /**
         * Receives the committed text together with the field it came from; the activity uses that
         * view's window token to hide the keyboard.
         */
        public void onTitleChanged(View box, String title);
    };

    private TitleListener titleListener;

    /**
     * The callback set here fires when Enter is pressed in the edit dialog, not when the field
     * loses focus.
     */
    public void setCallbacksTitleFocusLost(TitleListener listener) {
        this.titleListener = listener;
    }

    public interface AuthorListener {
        public void onAuthorChanged(View box, String author);
    };

    private AuthorListener authorListener;

    public void setCallbacksAuthorFocusLost(AuthorListener listener) {
        this.authorListener = listener;
    }

    public interface PublisherListener {
        public void onPublisherChanged(View box, String publisher);
    }

    private PublisherListener publisherListener;

    public void setCallbacksPublisherFocusLost(PublisherListener listener) {
        this.publisherListener = listener;
    }

    /**
     * Called from the search button with no arguments, so the listener must decide whether enough
     * fields have been filled.
     */
    public interface SearchButtonListener {
        public void searchBook();
    }

    private SearchButtonListener searchListener;

    public void setCallbacksSearchBook(SearchButtonListener listener) {
        this.searchListener = listener;
    }

    /**
     * Returns a builder rather than a dialog so callers can create it and attach a show listener.
     * The dialog has a title and a cancel button but no positive button, so the Enter key is the
     * only way to commit an edit.
     */
    private androidx.appcompat.app.AlertDialog.Builder createInputDialog(EditText input, String categoryName) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(categoryName + "を入力してください");
        builder.setView(input);
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("dbg","dialog canceled");
            }
        });
        return builder;
    }


    /**
     * Fills the inputs and wires their edit dialogs and callbacks to the given activity.
     */
    public void bind(String title, String author, String publisher, final AlertRegpurchaseSearch listener) {
        // Only the displayed text is set here; no listener is called.
        titleInput.setText(title);
        authorInput.setText(author);
        publisherInput.setText(publisher);

        titleInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View box) {
                AlertRegpurchaseSearchBookCellLayout.this.disableForDelay(1000, box);
                // A new EditText is built on every tap and filled from the field, so cancelling
                // leaves the field's text unchanged.
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(titleInput.getText());
                dialog = createInputDialog(input, "タイトル").create();
                // Requests the soft keyboard for the dialog's text box once the dialog is on
                // screen.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(input, 0);
                    }
                });
                dialog.show();
                input.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey(View box, int keyCode, KeyEvent event) {
                        // Only the ACTION_DOWN of Enter is consumed. Its ACTION_UP and every other
                        // key return false and go on to default handling.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    InputMethodManager inputManager =
                                            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Hides the keyboard, copies the text into the field, notifies
                                    // titleListener and dismisses the dialog. titleListener must
                                    // already be set, as bind does, before Enter is pressed.
                                    inputManager.hideSoftInputFromWindow(box.getWindowToken(), 0);
                                    titleInput.setText(input.getText());
                                    titleListener.onTitleChanged(titleInput, titleInput.getText().toString());
                                    dialog.dismiss();
                                    return true;
                            }
                        }
                        return false;
                    }
                });
            };
        });

        // Follows the same dialog flow as the title field, but labelled 著者 (author) and reporting
        // to authorListener.
        authorInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View box) {
                AlertRegpurchaseSearchBookCellLayout.this.disableForDelay(1000, box);
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(authorInput.getText());
                dialog = createInputDialog(input, "著者").create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(input, 0);
                    }
                });
                dialog.show();
                input.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey(View box, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    InputMethodManager inputManager =
                                            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(box.getWindowToken(), 0);
                                    authorInput.setText(input.getText());
                                    authorListener.onAuthorChanged(authorInput, authorInput.getText().toString());
                                    dialog.dismiss();
                                    return true;
                            }
                        }
                        return false;
                    }
                });
            };
        });

        // Follows the same dialog flow, but labelled 出版社 (publisher) and reporting to
        // publisherListener.
        publisherInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View box) {
                AlertRegpurchaseSearchBookCellLayout.this.disableForDelay(1000, box);
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(publisherInput.getText());
                dialog = createInputDialog(input, "出版社").create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(input, 0);
                    }
                });
                dialog.show();
                input.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey(View box, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    InputMethodManager inputManager =
                                            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(box.getWindowToken(), 0);
                                    publisherInput.setText(input.getText());
                                    publisherListener.onPublisherChanged(publisherInput, publisherInput.getText().toString());
                                    dialog.dismiss();
                                    return true;
                            }
                        }
                        return false;
                    }
                });
            };
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View box){
                AlertRegpurchaseSearchBookCellLayout.this.disableForDelay(1000, box);
                // The search tap passes no field values; the listener searches with the values it
                // stored from the change callbacks.
                searchListener.searchBook();
            }
        });

        // All four callbacks go to the same activity. They are set after the click handlers are
        // installed but before any tap can run those handlers.
        setCallbacksTitleFocusLost(listener);
        setCallbacksAuthorFocusLost(listener);
        setCallbacksPublisherFocusLost(listener);
        setCallbacksSearchBook(listener);

    }
}
