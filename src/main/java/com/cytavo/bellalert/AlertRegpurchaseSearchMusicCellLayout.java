/*
 * A list cell with title and artist fields and a search button. Tapping either field opens a
 * dialog holding a new EditText seeded with that field's text. Pressing Enter there copies the
 * text back, hides the keyboard, reports the value through a callback and closes the dialog.
 * onFinishInflate must run before setValues, because setValues installs every listener on the
 * found views. setValues registers its AlertRegpurchaseSearch argument as all three callbacks.
 * Both fields share one dialog field, and each tap replaces it.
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

public class AlertRegpurchaseSearchMusicCellLayout extends ThrottledLinearLayout {

    // Views
    EditText titleInput;
    EditText artistInput;
    Button searchButton;
    /**
     * Holds the most recently created dialog, shared by the title and artist taps. The Enter
     * handlers dismiss through this field, so they close whichever dialog was created last.
     */
    AlertDialog inputDialog;

    // Variables
    Context context;

    //Callbacks
    private TitleFocusLostCallbacks titleFocusLostCallbacks;
    private ArtistFocusLostCallbacks artistFocusLostCallbacks;
    private SearchMusicCallbacks  searchMusicCallbacks;

    /**
     * Receives the confirmed title, with titleInput as the view. It fires when Enter is pressed in
     * the dialog, not on a focus change.
     */
    public interface TitleFocusLostCallbacks {
        void onTitleChanged(View view, String title);
    }

    /**
     * Receives the confirmed artist, with artistInput as the view. Like the title callback, it
     * fires on Enter in the dialog.
     */
    public interface ArtistFocusLostCallbacks {
        void onArtistChanged(View view, String artist);
    }
    /**
     * Called with no arguments when the search button is tapped; the field values are not passed
     * along.
     */
    public interface SearchMusicCallbacks {
        void onSearch();
    }


    /**
     * Only keeps the context; the child views are looked up later in onFinishInflate.
     */
    public AlertRegpurchaseSearchMusicCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns an uncreated builder whose only button is cancel, so confirming depends on the
     * caller's Enter key listener. The label is put before a fixed prompt suffix. The given
     * EditText becomes the dialog content, so callers pass a new one for each dialog.
     */
    private AlertDialog.Builder createInputDialog(final EditText input, String label){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle( label + "を入力してください");

        builder.setView(input);
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Cancel only logs: the field keeps its old text and no callback fires.
                Log.d("dbg", "dialog canceled");
            }
        });

        return builder;
    }

    /**
     * Sets both field texts and replaces all click listeners on each call. The listeners read the
     * callback fields when tapped, so the most recent registration is the one used.
     */
    public void setValues(String title, String artist, AlertRegpurchaseSearch regpurchaseSearch){
        titleInput.setText(title);
        artistInput.setText(artist);
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1000 and the tapped view to the base class's disableForDelay before
                // building a dialog.
                disableForDelay(1000, v);
                // A new EditText on each tap, preloaded with the current title so the user edits
                // it rather than retyping it.
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(titleInput.getText());
                inputDialog = createInputDialog(input, "タイトル").create();
                // Asks for the soft keyboard from the show listener, which ties the request to the
                // moment the dialog is on screen.
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                   @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, 0);
                    }
                });
                inputDialog.show();
                input.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only an Enter key-down is handled. Other keys and the Enter key-up
                        // return false, so normal typing works and a single Enter press fires
                        // once.
                        if(event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) return false;

                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // The field is updated before the callback, so the view and the string
                        // passed along carry the same text.
                        titleInput.setText(input.getText());
                        titleFocusLostCallbacks.onTitleChanged(titleInput, titleInput.getText().toString());

                        inputDialog.dismiss();
                        return true;
                    }
                });
            }
        });

        // Same flow as the title: the label differs and the result goes to the artist callback.
        artistInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setText(artistInput.getText());
                inputDialog = createInputDialog(input, "アーティスト").create();
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                   @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, 0);
                    }
                });
                inputDialog.show();
                input.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) return false;

                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        artistInput.setText(input.getText());
                        artistFocusLostCallbacks.onArtistChanged(artistInput, artistInput.getText().toString());

                        inputDialog.dismiss();
                        return true;
                    }
                });
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);
                // Tapping only notifies the search callback; reading the fields is left to the
                // receiver.
                searchMusicCallbacks.onSearch();
            }
        });

        setCallbacksTitleFocusLost(regpurchaseSearch);
        setCallbacksArtistFocusLost(regpurchaseSearch);
        setCallbacksSearchMusic(regpurchaseSearch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill the fields that setValues depends on.
        titleInput = (EditText)findViewById(R.id.title_input);
        artistInput = (EditText)findViewById(R.id.artist_input);
        searchButton = (Button)findViewById(R.id.search_button);
    }

    public void setCallbacksArtistFocusLost(ArtistFocusLostCallbacks callbacks){
        artistFocusLostCallbacks = callbacks;
    }
    public void setCallbacksSearchMusic(SearchMusicCallbacks callbacks){ searchMusicCallbacks = callbacks; }

    public void setCallbacksTitleFocusLost(TitleFocusLostCallbacks callbacks){
        titleFocusLostCallbacks = callbacks;
    }
}
