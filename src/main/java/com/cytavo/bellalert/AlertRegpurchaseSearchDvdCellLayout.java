/*
 * Builds the DVD search form cell: title, actor and director text fields, a format radio group and
 * a search button, all reporting to one parent. onFinishInflate looks up the child views once, and
 * bind then fills them, installs the listeners and registers the parent as the receiver of all
 * five callbacks. Tapping a text field opens a modal dialog holding its own prefilled EditText.
 * Pressing Enter copies that text back, notifies the parent and closes the dialog, while Cancel
 * leaves the field unchanged. bind must run after inflation, because it uses the views found
 * there.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.ui.ThrottledLinearLayout;

public class AlertRegpurchaseSearchDvdCellLayout extends ThrottledLinearLayout {

    Context context;

    EditText titleInput;
    EditText actorInput;
    EditText directorInput;
    RadioGroup formatGroup;
    RadioButton dvdButton;
    RadioButton blurayButton;
    RadioButton allFormatButton;
    Button searchButton;

    /**
     * Holds the input dialog opened most recently. Each text-field tap replaces it, and the Enter
     * handlers dismiss it through this field.
     */
    AlertDialog dialog;


    /**
     * Each callback interface below has one setter, and bind fills it with the parent. Whatever
     * the names say, the three text callbacks fire only when Enter commits a dialog edit, not on
     * any focus change.
     */
    public interface TitleFocusLostCallback {
        public void onTitleChanged(View view, String title);
    }
    private TitleFocusLostCallback titleFocusLostCallback;
    public void setCallbacksTitleFocusLost(TitleFocusLostCallback callback) {
        titleFocusLostCallback = callback;
    }
    public interface ActorFocusLostCallback {
        public void onActorFocusLost(View view, String actor);
    }
    private ActorFocusLostCallback actorFocusLostCallback;
    public void setCallbacksActorFocusLost(ActorFocusLostCallback callback) {
        actorFocusLostCallback = callback;
    }
    public interface DirectorFocusLostCallback {
        public void onDirectorFocusLost(View view, String director);
    }
    private DirectorFocusLostCallback directorFocusLostCallback;
    public void setCallbacksDirectorFocusLost(DirectorFocusLostCallback callback) {
        directorFocusLostCallback = callback;
    }

    public interface FormatChangeCallback {
        public void onFormatChange(String format);
    }
    private FormatChangeCallback formatListener;
    public void setCallbacksFormatChange(FormatChangeCallback callback) { formatListener = callback; }

    public interface SearchDvdCallback {
        public void onSearchDvd();
    }
    private SearchDvdCallback searchDvdCallback;
    public void setCallbacksSearchDvd(SearchDvdCallback callback) {
        searchDvdCallback = callback;
    }


    public AlertRegpurchaseSearchDvdCellLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;
    }


    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // These ids must exist in the inflated layout with these widget types, or the cast fails
        // or the field stays null and bind throws.
        titleInput = (EditText)findViewById(R.id.title_input);
        actorInput = (EditText)findViewById(R.id.actor_input);
        directorInput = (EditText)findViewById(R.id.director_input);
        formatGroup = (RadioGroup)findViewById(R.id.format_group);
        dvdButton = (RadioButton)findViewById(R.id.format_dvd);
        blurayButton = (RadioButton)findViewById(R.id.format_bluray);
        allFormatButton = (RadioButton)findViewById(R.id.format_all);
        searchButton = (Button)findViewById(R.id.search_button);
    }

    // Bind document data to the layout
    public void bind(String title, String actor, String director, String format, AlertRegpurchaseSearch parent) {
        // bind may be called more than once; each call replaces every listener and callback set by
        // the previous one.
        titleInput.setText(title);
        actorInput.setText(actor);
        directorInput.setText(director);
        // format must be non-null. Only the exact strings DVD and Blu-ray select their own
        // buttons; any other value, such as all, checks the all-format button.
        if (format.equals("DVD")) dvdButton.setChecked(true);
        else if (format.equals("Blu-ray")) blurayButton.setChecked(true);
        else allFormatButton.setChecked(true);

        // Set listener for movie title
        titleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passes 1000 and the tapped field to the inherited disableForDelay before the
                // dialog is built.
                disableForDelay(1000, v);
                // A fresh EditText is built on each tap as the dialog's content. The field is
                // never typed into directly, and this copy starts from its current text.
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(titleInput.getText());
                dialog = createInputDialog(edittext, "タイトル").create();
                // The keyboard is requested in onShow, once the dialog window exists and the
                // EditText is attached to it.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext, 0);
                    }
                });
                dialog.show();
                // This key listener is the only way to commit, since the dialog has only a Cancel
                // button.
                edittext.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the ACTION_DOWN of Enter commits and returns true to consume it.
                        // Every other key, and Enter's own ACTION_UP, returns false, so the
                        // EditText handles typing as usual.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // The field is updated before the callback, so the string passed on is
                            // the text just committed and the view handed over already shows it.
                            titleInput.setText(edittext.getText());
                            titleFocusLostCallback.onTitleChanged(titleInput, titleInput.getText().toString());
                            dialog.dismiss();
                            return true;
                        } else return false;
                    }
                });
            }
        });


        // Set listener for actor
        actorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                disableForDelay(1000, v);
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(actorInput.getText());
                dialog = createInputDialog(edittext, "出演者").create();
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
                            actorInput.setText(edittext.getText());
                            actorFocusLostCallback.onActorFocusLost(actorInput, actorInput.getText().toString());
                            dialog.dismiss();
                            return true;
                        } else return false;
                    }
                });
            }
        });

        // Set listener for movie director
        directorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                disableForDelay(1000, v);
                final EditText edittext = new EditText(getContext());
                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                edittext.setText(directorInput.getText());
                dialog = createInputDialog(edittext, "監督").create();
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
                            directorInput.setText(edittext.getText());
                            directorFocusLostCallback.onDirectorFocusLost(directorInput, directorInput.getText().toString());
                            dialog.dismiss();
                            return true;
                        } else return false;
                    }
                });
            }
        });


        // On the first bind this listener is installed after the setChecked calls above, so
        // restoring the saved format does not report a change to the parent.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                RadioButton button = (RadioButton)findViewById(checkedId);
                // The format comes from the checked button's label text, not its id. A button
                // labelled Blu-ray reports Blu-ray, and a label matching neither DVD nor Blu-ray
                // reports all.
                String text = button.getText().toString();
                switch(text){
                    case "DVD":
                        formatListener.onFormatChange("DVD");
                        break;
                    case "Blu-ray":
                        formatListener.onFormatChange("Blu-ray");
                        break;
                    default:
                        formatListener.onFormatChange("all");
                        break;
                }
            }
        });

        // The search callback takes no arguments; field values reach the parent only through the
        // earlier edit and format callbacks.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableForDelay(1000, v);
                searchDvdCallback.onSearchDvd();
            }
        });

        // The callbacks are registered last, which is safe because the listeners above read these
        // fields only when they fire. parent must implement all five interfaces for this to
        // compile.
        setCallbacksTitleFocusLost(parent);
        setCallbacksActorFocusLost(parent);
        setCallbacksDirectorFocusLost(parent);
        setCallbacksFormatChange(parent);
        setCallbacksSearchDvd(parent);
    }

    /**
     * Returns an unbuilt builder; the caller creates the dialog and adds the show and key
     * listeners. key is the field label, followed by a fixed prompt suffix in the title.
     */
    private AlertDialog.Builder createInputDialog(final EditText edittext, String key) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(key + "を入力してください");
        dialog.setView(edittext);

        // Cancel only logs. The field keeps its old text and no callback fires.
        dialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d("dbg", "dialog canceled");
            }
        });

        return dialog;
    }

}
