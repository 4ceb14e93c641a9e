/*
 * Builds the alert registration screen from an AddPanelParam passed in the launching intent, lets
 * the user adjust the fields, genre and exclusion flags, and posts the result to the server's
 * reminder add endpoint with Volley. searchParams is the shared state: onCreate seeds it with
 * defaults, the genre, book-format and exclude dialogs write back into it through listener
 * callbacks, and the add button reads it to validate and build the POST body. A user lookup
 * started after onCreate reveals links to alerts already registered for the item, and their edit
 * screen reports deletions back through onActivityResult. A successful add returns a result intent
 * and closes the screen, and an interstitial ad may be shown in onStop.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cytavo.bellalert.subClasses.FaTextView;

import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.BrowseNodeDatabase;
import app.ui.ObjectRequest;
import app.ui.RequestQueues;
import model.AlertResult;
import model.ExcludeFilter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that is the callback target for its collaborators: UserLoader reports the user's
 * existing alerts through onUserLoaded, ExcludeDialogFragment returns each exclusion setting
 * through saveSetting, and the two genre listeners report a chosen node through onNodeSelected and
 * onBrowsenodeSelected. Every callback writes into searchParams, which the add button reads later.
 */
public class AddPanel
        extends BaseActivity
        implements UserLoader.UserLoadListener,
        ExcludeDialogFragment.ExcludeSettingListener,
        BrowseNodeDialogFragment.BrowseNodeListener,
        DialogBrowsenodeCellLayout.BrowsenodeSelectListener
{

    /**
     * Source of the entry as taken from searchParams.source, normalised in onCreate so it is never
     * null; onUserLoaded uses it to decide which registered-alert rows to show.
     */
    private String sourceType = "";
    /**
     * Master id from searchParams, normalised to an empty string when absent; it is passed to the
     * user lookup.
     */
    private String masterId = "";
    /**
     * Working copy of the alert conditions for the whole screen. It is public because FinishDialog
     * reads masterId from it through the host activity when it is dismissed.
     */
    public AddPanelParam searchParams;
    /**
     * Same object as this; kept so anonymous listeners and the request callbacks can build
     * dialogs, toasts and preference lookups with a plain field reference.
     */
    private Context context;

    /**
     * Set only by the load callback in onCreate. It stays null until an ad loads, when loading
     * fails, or when no load was started, and onStop skips the ad in each of those cases.
     */
    private InterstitialAd interstitialAd;
    /**
     * Built only in the same branch that starts the ad load, so it is null whenever app.count is
     * not 0.
     */
    private AdRequest adRequest;

    /**
     * Turns a search index and node into the breadcrumb text shown in genreText. Assigned near the
     * end of onCreate, before any listener that uses it can fire, because those listeners only run
     * on later user events or dialog results.
     */
    private BrowseNodeDatabase browseNodeNames;

    /**
     * Input fields bound once in onCreate; their current text is read directly when the add
     * request body is built.
     */
    private EditText nameInput;
    private EditText titleInput;
    private EditText authorInput;
    private EditText publisherInput;
    private EditText actorInput;
    private EditText directorInput;
    private EditText manufacturerInput;
    private EditText artistInput;
    /**
     * Shows the breadcrumb of the selected node. Its text is posted as BnString, so it has to be
     * refreshed every time browseNode changes.
     */
    private TextView genreText;
    /**
     * Video format choices; at submit time the checked one is mapped to a Format of DVD, Blu-ray
     * or an empty string.
     */
    private RadioButton formatDvdButton;
    private RadioButton formatBlurayButton;
    private RadioButton formatAllButton;
    /**
     * Created anew each time the genre row is tapped; it stays null until the first tap.
     */
    private BrowseNodeDialogFragment browseNodeDialog;

    /**
     * Container for links to alerts the user already has for the same item. It is hidden in
     * onCreate, revealed by onUserLoaded, and hidden again by onActivityResult once all three
     * child rows are gone.
     */
    private LinearLayout registeredLayout;
    private LinearLayout booksRegisteredLayout;
    private FaTextView booksRegisteredIcon;
    private TextView booksRegisteredText;
    private LinearLayout kindleRegisteredLayout;
    private ImageView kindleRegisteredIcon;
    private TextView kindleRegisteredText;
    private LinearLayout movieRegisteredLayout;
    private FaTextView movieRegisteredIcon;
    private TextView movieRegisteredText;


    /**
     * Records the chosen node and refreshes the breadcrumb, then closes the genre dialog if it is
     * showing as a dialog. It has the same effect as onNodeSelected, so both listener paths leave
     * the screen in the same state.
     */
    @Override
    public void onBrowsenodeSelected(String browsenode) {
        this.searchParams.browseNode = browsenode;
        TextView genreText = findViewById(R.id.genreText);
        // The breadcrumb depends on both the current searchIndex and the new node; this same text
        // is later posted as BnString.
        genreText.setText(this.browseNodeNames.getBreadcrumb(this.searchParams.searchIndex, this.searchParams.browseNode));

        // Dismissing through onDismiss with the fragment's own dialog closes the picker right
        // after a choice, so the user returns to the form.
        if (browseNodeDialog.getShowsDialog()) {
            if (browseNodeDialog != null) {
                browseNodeDialog.onDismiss(browseNodeDialog.getDialog());
            }
        }

    }

    /**
     * Second entry point for a node choice, doing exactly what onBrowsenodeSelected does: update
     * browseNode, refresh genreText and close the picker.
     */
    @Override
    public void onNodeSelected(String node) {
        this.searchParams.browseNode = node;
        TextView genreText = findViewById(R.id.genreText);
        genreText.setText(this.browseNodeNames.getBreadcrumb(this.searchParams.searchIndex, this.searchParams.browseNode));

        if (browseNodeDialog.getShowsDialog()) {
            if (browseNodeDialog != null) {
                browseNodeDialog.onDismiss(browseNodeDialog.getDialog());
            }
        }
    }

    /**
     * Receives one exclusion setting at a time from ExcludeDialogFragment and stores it on
     * searchParams. The keys are distinct, so each call matches at most one branch and an unknown
     * key changes nothing. comicOnly and novelOnly have no key here and keep their onCreate
     * values. Example: saveSetting("bunko", "1") sets excludeBunko to "1", which the add button
     * then checks against excludeComic.
     */
    @Override
    public void saveSetting(String type, String val) {
        if(type.equals("set")){ this.searchParams.excludeSet = val; }
        if(type.equals("calendar")){ this.searchParams.excludeCalendar = val; }
        if(type.equals("guide")){ this.searchParams.excludeGuide = val; }
        if(type.equals("official")){ this.searchParams.excludeOfficial = val; }
        if(type.equals("funbook")){ this.searchParams.excludeFunbook = val; }
        if(type.equals("bunko")){ this.searchParams.excludeBunko = val; }
        if(type.equals("comic")){ this.searchParams.excludeComic = val; }
        if(type.equals("tokuso")){ this.searchParams.excludeTokuso = val; }
        if(type.equals("gentei")){ this.searchParams.excludeGentei = val; }
        if(type.equals("dokon")){ this.searchParams.excludeDokon = val; }
        if(type.equals("gaiden")){ this.searchParams.excludeGaiden = val; }
        if(type.equals("box")){ this.searchParams.excludeBox = val; }
        if(type.equals("anthology")){ this.searchParams.excludeAnthology = val; }
        if(type.equals("shinso")){ this.searchParams.excludeShinso = val; }
        if(type.equals("kmuryo")){ this.searchParams.excludeKmuryo = val; }
        if(type.equals("part")){ this.searchParams.excludePart = val; }
        // These two keys carry free text rather than a 0/1 flag; the add button splits excludeWord
        // on commas and strips spaces from includeWord.
        if(type.equals("exclude_word")){ this.searchParams.excludeWord = val; }
        if(type.equals("include_word")){ this.searchParams.includeWord = val; }
        // irrevocable is stored exactly as given; if it is null at submit time the request sends
        // "0" instead.
        if(type.equals("irrevocable")){ this.searchParams.irrevocable = val; }
    }

    /**
     * Plain message box used for validation failures and for the NG, DUP and KANA server replies.
     * It expects a "message" string argument, and its OK button only closes it.
     */
    public static class MessageDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The click handler is empty because a negative button closes the dialog by itself.
            builder
                    .setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });



            return builder.create();
        }
    }


    /**
     * Success dialog shown after an OK reply. It keeps the new reminder id and search index from
     * its arguments and, however it is closed, hands them back to the caller and finishes the
     * activity.
     */
    public static class FinishDialog extends DialogFragment
    {
        /**
         * Copied from the arguments in onCreateDialog so that onDismiss can put them in the result
         * intent.
         */
        private String newReminderId;
        private String searchIndex;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder
                    .setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // Read while the dialog is built, so onDismiss depends on onCreateDialog having run
            // first.
            newReminderId = getArguments().getString("newReminderId");
            searchIndex = getArguments().getString("searchIndex");


            return builder.create();
        }

        /**
         * Runs on every dismissal, including the OK button and a tap outside, so after a
         * successful add the result is set and the screen closes whenever the host is still
         * attached.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            AddPanel activity = (AddPanel)getActivity();

            // getActivity() returns null once the fragment is detached; in that case no result is
            // set and nothing is finished.
            if (activity != null) {
                Intent intent = new Intent();
                // masterId comes from the activity's own searchParams, while the reminder id and
                // search index come from the server reply.
                intent.putExtra("masterId", activity.searchParams.masterId);
                intent.putExtra("newReminderId", newReminderId);
                intent.putExtra("searchIndex", searchIndex);
                // RESULT_OK with these three extras lets the launching screen find the reminder
                // that was just created.
                activity.setResult(activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }


    /**
     * Handles the return from SettingAlertEdit, which onUserLoaded starts with request code 1001
     * from the registered-alert links. A deleted alert's search index hides the matching row;
     * other request codes and non-OK results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    String deletedSearchIndex = data.getStringExtra("deletedSearchIndex");
                    // A missing extra becomes an empty string so the string switch below never
                    // receives null; an empty or unknown value hides no row.
                    if (deletedSearchIndex == null) deletedSearchIndex = "";

                    // DVD maps to the movie row, Books to the books row and KindleStore to the
                    // Kindle row, matching the three reminder ids that onUserLoaded checks.
                    switch(deletedSearchIndex) {
                        case "DVD":
                            movieRegisteredLayout.setVisibility(View.GONE);
                            movieRegisteredIcon.setVisibility(View.GONE);
                            movieRegisteredText.setVisibility(View.GONE);
                            break;
                        case "Books":
                            booksRegisteredLayout.setVisibility(View.GONE);
                            booksRegisteredIcon.setVisibility(View.GONE);
                            booksRegisteredText.setVisibility(View.GONE);
                            break;
                        case "KindleStore":
                            kindleRegisteredLayout.setVisibility(View.GONE);
                            kindleRegisteredIcon.setVisibility(View.GONE);
                            kindleRegisteredText.setVisibility(View.GONE);
                            break;
                    }

                    // The header is hidden only when all three rows are gone. Example: with books
                    // and Kindle rows visible, deleting the Books alert leaves the header shown;
                    // deleting the Kindle alert afterwards hides it.
                    if(
                            booksRegisteredLayout.getVisibility() == View.GONE
                                    &&
                                    kindleRegisteredLayout.getVisibility() == View.GONE
                                    &&
                                    movieRegisteredLayout.getVisibility() == View.GONE
                    ) {
                        registeredLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * 縦横切替
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the base class; no view is rebuilt here, so the bound field references
        // are left as they are.
        super.onConfigurationChanged(newConfig);


    };

    /**
     * Reads the AddPanelParam from the intent, applies default exclusion flags, binds fields and
     * shows or hides them per searchIndex, fills inputs from searchParams, wires the add button
     * and resolves the starting genre breadcrumb. The intent has to supply the "param" extra, and
     * kindleEnable is compared with "0" whenever the book format group exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.add_panel);
        this.context = this;

        // The ad unit id comes from string resources and is used only when the ad branch below
        // runs.
        String adUnitId = getString(R.string.interstitial_ad_unit_id);

        // Ads are initialised and loaded only when app.count is 0; onStop applies the same test
        // before trying to show the ad.
        if( app.count == 0 ){
            // The completion callback is empty, and the load below does not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            // The request is stored in adRequest as a side effect of the argument expression; the
            // callback later fills or clears interstitialAd asynchronously.
            InterstitialAd.load(this, adUnitId, this.adRequest = new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // Arrives asynchronously, so the ad is only available to an onStop
                            // that runs after this point.
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }
                    });
        }

        // User id from preferences, created on first use; the add request reads it from
        // preferences again instead of reusing this local.
        final String userId = AppPrefs.getOrCreateUserId(this);
        // This local queue serves the user lookup below; the add request is queued on the
        // activity's requestQueue field instead.
        final RequestQueue requestQueue = RequestQueues.getRequestQueue(this);
        final UserLoader userLoader = new UserLoader();
        /**
         * Get search params
         */

        Intent fromPref = getIntent();
        // Every later step reads searchParams, so the launching screen has to supply this
        // serialised extra.
        this.searchParams = (AddPanelParam)fromPref.getSerializableExtra("param");
        String kindleEnable = fromPref.getStringExtra("kindleEnable");
        String sourceType = this.searchParams.source;
        String masterId = this.searchParams.masterId;
        // Both values are normalised to empty strings before being stored in the fields, so later
        // equals calls on the fields never see null.
        if (masterId == null) masterId = "";
        if (sourceType == null) sourceType = "";
        this.sourceType = sourceType;
        this.masterId = masterId;

        // Posting to a Handler on the main thread runs the lookup only after onCreate has
        // returned, so every registered-row view field is bound before onUserLoaded can touch it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The listener is registered before the load starts so the result has somewhere to
                // go as soon as it arrives.
                userLoader.setListener((UserLoader.UserLoadListener)AddPanel.this);
                userLoader.loadUserBySource(requestQueue, AddPanel.this,  userId, AddPanel.this.sourceType, AddPanel.this.masterId);
            }
        });

        // 初期値設定
        this.searchParams.alertFlag = "1";
        // alertFlag and registerMode are fixed here for every add from this screen, replacing
        // whatever the intent supplied.
        this.searchParams.registerMode = "2";
        // 漫画からの登録は自動的に文庫・小説版もチェック
        if( this.searchParams.source.equals("comic") ){
            // Only seeds the flag; the user can still change it in the exclude dialog, subject to
            // the add-time checks.
            this.searchParams.excludeBunko = "1";
        }
        // ライノベからの登録は自動的にコミック版もチェック
        if( this.searchParams.source.equals("ranobe") ){
            // Mirror of the comic rule: entries from ranobe start with the comic edition excluded.
            this.searchParams.excludeComic = "1";
        }
        // 単巻リストからの登録の場合はリスト種別に応じてチェック
        if( !this.searchParams.listType.equals("") && !this.searchParams.title.equals("") ){
            // Either ranobe list type excludes the comic edition; every other list type is treated
            // as a comic list and excludes the novel edition.
            if( this.searchParams.listType.equals("RanobeMonthlyList") || this.searchParams.listType.equals("RanobeKindleMonthlyList") ){
                this.searchParams.excludeComic = "1"; // ライノベ
            }else{
                this.searchParams.excludeBunko = "1"; // コミック
            }
        }
        // 指定に応じて文庫・小説版かコミックの一方のみ除外
        if( this.searchParams.comicOnly.equals("1") ){
            // comicOnly and novelOnly run last, so they override every earlier rule. Example:
            // source ranobe sets excludeComic to "1", but comicOnly "1" then forces excludeBunko
            // "1" and excludeComic "0". If both are "1", novelOnly runs second and wins.
            this.searchParams.excludeBunko = "1";
            this.searchParams.excludeComic = "0";
        }
        if( this.searchParams.novelOnly.equals("1") ){
            this.searchParams.excludeComic = "1";
            this.searchParams.excludeBunko = "0";
        }

        // editable arrives as a serialised Boolean; a missing extra counts as false, which
        // disables the descriptive inputs and the genre picker below.
        Boolean editable = (Boolean) getIntent().getSerializableExtra("editable");
        if( editable == null ) editable = false;
        if( editable == true ){
            editable = true;
        }

        final Toolbar toolbar = this.findViewById(R.id.tool_bar);
        // The toolbar may be absent from the layout, so the title is set only when it exists.
        if (toolbar != null) {
            toolbar.setTitle("アラート登録");
        }

        this.setSupportActionBar(toolbar);
        // Enables the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home
        // and closes the screen.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(2131230929);
        }


        // Each text input gets the same focus listener: when focus leaves the field the soft
        // keyboard is hidden, so moving to a radio group or the genre row does not leave it
        // covering the form.
        EditText nameInput = (EditText) this.findViewById(R.id.name_input);
        this.nameInput = nameInput;
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place
                    // and hides one shown normally.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });


        this.titleInput = (EditText) this.findViewById(R.id.title_input);
        this.titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        // Labels are fetched next to their inputs so each field can be hidden together with its
        // label by the searchIndex blocks below.
        TextView authorTextView = (TextView) this.findViewById(R.id.author);
        this.authorInput = (EditText) this.findViewById(R.id.author_input);
        this.authorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        TextView publisherTextView = (TextView) this.findViewById(R.id.publisher);
        this.publisherInput = (EditText) this.findViewById(R.id.publisher_input);
        this.publisherInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        // Book format group: the paper button maps to Books and the Kindle button to KindleStore.
        // It is null-checked before it is wired.
        TextView bookFormatTextView = (TextView) this.findViewById(R.id.bookFormat);
        RadioGroup bookFormatGroup = (RadioGroup) this.findViewById(R.id.bookFormat_group);

        TextView actorTextView = (TextView) this.findViewById(R.id.actor);
        this.actorInput = (EditText) this.findViewById(R.id.actor_input);
        this.actorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        TextView directorTextView = (TextView) this.findViewById(R.id.director);
        this.directorInput = (EditText) this.findViewById(R.id.director_input);
        this.directorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        // Video format group; the format value from searchParams decides which button starts
        // checked.
        TextView formatTextView = (TextView) this.findViewById(R.id.format);
        RadioGroup formatGroup = (RadioGroup) this.findViewById(R.id.format_group);
        this.formatDvdButton = (RadioButton) this.findViewById(R.id.format_dvd);
        this.formatBlurayButton = (RadioButton) this.findViewById(R.id.format_bluray);
        this.formatAllButton = (RadioButton) this.findViewById(R.id.format_all);

        TextView manufacturerTextView = (TextView) this.findViewById(R.id.manufacturer);
        this.manufacturerInput = (EditText) this.findViewById(R.id.manufacturer_input);
        this.manufacturerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        TextView artistTextView = (TextView) this.findViewById(R.id.artist);
        this.artistInput = (EditText) this.findViewById(R.id.artist_input);
        this.artistInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        });

        // genreLayout and excludeLayout are null-checked before listeners are attached to them.
        LinearLayout genreLayout = (LinearLayout)this.findViewById(R.id.genreLayout);
        LinearLayout excludeLayout = (LinearLayout)this.findViewById(R.id.excludeLayout);
        this.genreText = (TextView)this.findViewById(R.id.genreText);

        // 同一商品登録有り
        this.registeredLayout = (LinearLayout) this.findViewById(R.id.registeredLayout);
        // Each registered row has a container, an icon and a text; all of them start hidden here
        // and onUserLoaded reveals them per reminder id.
        this.booksRegisteredLayout = (LinearLayout) this.findViewById(R.id.booksRegisteredLayout);
        this.booksRegisteredIcon = (FaTextView) this.findViewById(R.id.booksRegisteredIconView);
        this.booksRegisteredText = (TextView) this.findViewById(R.id.booksRegisteredTextView);
        this.kindleRegisteredLayout = (LinearLayout) this.findViewById(R.id.kindleRegisteredLayout);
        this.kindleRegisteredIcon = (ImageView) this.findViewById(R.id.kindleRegisteredIconView);
        this.kindleRegisteredText = (TextView) this.findViewById(R.id.kindleRegisteredTextView);
        this.movieRegisteredLayout = (LinearLayout) this.findViewById(R.id.movieRegisteredLayout);
        this.movieRegisteredIcon = (FaTextView) this.findViewById(R.id.movieRegisteredIconView);
        this.movieRegisteredText = (TextView) this.findViewById(R.id.movieRegisteredTextView);
        this.registeredLayout.setVisibility(View.GONE);
        this.booksRegisteredLayout.setVisibility(View.GONE);
        this.booksRegisteredIcon.setVisibility(View.GONE);
        this.booksRegisteredText.setVisibility(View.GONE);
        this.kindleRegisteredLayout.setVisibility(View.GONE);
        this.kindleRegisteredIcon.setVisibility(View.GONE);
        this.kindleRegisteredText.setVisibility(View.GONE);
        this.movieRegisteredLayout.setVisibility(View.GONE);
        this.movieRegisteredIcon.setVisibility(View.GONE);
        this.movieRegisteredText.setVisibility(View.GONE);

        // Only the name field stays editable in every case; the descriptive fields follow the
        // editable flag.
        this.titleInput.setEnabled(editable);

        this.authorInput.setEnabled(editable);

        this.publisherInput.setEnabled(editable);

        this.actorInput.setEnabled(editable);

        this.directorInput.setEnabled(editable);

        this.manufacturerInput.setEnabled(editable);

        this.artistInput.setEnabled(editable);

        // When not editable the genre row gets no listener and its icon is hidden, so the starting
        // node cannot be changed through the picker; the book format radios are handled separately
        // below.
        if(editable == false){
            if(genreLayout != null) genreLayout.setClickable(false);
            ImageView genreIcon = (ImageView) this.findViewById(R.id.genreIconView);
            if( genreIcon != null ) genreIcon.setVisibility(View.GONE);
        }else{
            if( genreLayout != null ){
                genreLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A new picker is built on every tap from the current index and node, so
                        // it opens on the latest selection, including one made through the format
                        // radios.
                        browseNodeDialog = BrowseNodeDialogFragment.newInstance(searchParams.searchIndex, searchParams.browseNode);
                        // Uses the framework fragment manager, while the exclude dialog uses the
                        // support manager.
                        browseNodeDialog.show(getFragmentManager(), "browsenodeDialog");
                    }
                });
            }
        }

        // 書籍の場合は種別を指定可能に
        if( bookFormatGroup != null){
            // The initial radio check runs before the change listener is attached, so setting it
            // does not rewrite browseNode.
            if(this.searchParams.searchIndex.equals("Books")){
                bookFormatGroup.check(R.id.bookformat_paper);
            }
            if( this.searchParams.searchIndex.equals("KindleStore") ){
                bookFormatGroup.check(R.id.bookformat_kindle);
            }

            // When kindleEnable is "0" every radio is disabled and no listener is set, so
            // searchIndex keeps its starting value.
            if(kindleEnable.equals("0")) {
                // kindle非対応商品ではkindle選択をディセーブルとする
                for (int i = 0; i < bookFormatGroup.getChildCount(); i++) {
                    bookFormatGroup.getChildAt(i).setEnabled(false);
                }
            }else{
                // Switching format changes searchIndex and browseNode together so the pair sent to
                // the server and used for the breadcrumb stays consistent.
                bookFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if( checkedId == R.id.bookformat_paper ){
                            searchParams.searchIndex = "Books";

                            // Switching to paper: either of these two node values is replaced by
                            // 466280; otherwise comic-origin entries also get 466280 and every
                            // other entry gets 465610. Example: a ComicMonthlyList item on any
                            // other node ends on 466280.
                            if(searchParams.browseNode.equals("2293143051") || searchParams.browseNode.equals("2293147051")){
                                searchParams.browseNode = "466280";
                            }else{
                                if(searchParams.source.equals("comic") || searchParams.listType.equals("ComicMonthlyList")){
                                    searchParams.browseNode = "466280";
                                }else {
                                    searchParams.browseNode = "465610";
                                }
                            }
                        }else if( checkedId == R.id.bookformat_kindle ){
                            // Any switch to Kindle sets the node to one fixed value, whatever the
                            // previous node was.
                            searchParams.searchIndex = "KindleStore";

                            searchParams.browseNode = "2275256051";
                        }

                        // genreText is refreshed after each switch because its text is posted as
                        // BnString.
                        AddPanel.this.genreText.setText(browseNodeNames.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode));
                    }
                });
            }
        }

        // 書籍は映像・音楽向けの項目を非表示に
        if( this.searchParams.searchIndex.equals("Books") || this.searchParams.searchIndex.equals("KindleStore") ){
            // Books and KindleStore keep name, title, author, publisher and book format, and hide
            // the video, music and maker fields.
            actorTextView.setVisibility(View.GONE);
            this.actorInput.setVisibility(View.GONE);
            directorTextView.setVisibility(View.GONE);
            this.directorInput.setVisibility(View.GONE);
            formatTextView.setVisibility(View.GONE);
            formatGroup.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            this.artistInput.setVisibility(View.GONE);
            manufacturerTextView.setVisibility(View.GONE);
            this.manufacturerInput.setVisibility(View.GONE);

            // The exclude dialog is reachable for Books, KindleStore, Music and VideoGames; each
            // block builds its own ExcludeFilter copy of the current flags, while DVD hides the
            // row.
            if( excludeLayout != null ){
                excludeLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A fresh ExcludeFilter is filled on every tap, so the dialog opens with
                        // the latest flags; the dialog reports its changes through saveSetting.
                        ExcludeFilter excludeFilter = new ExcludeFilter();

                        excludeFilter.set = searchParams.excludeSet;
                        excludeFilter.calendar = searchParams.excludeCalendar;
                        excludeFilter.guide = searchParams.excludeGuide;
                        excludeFilter.official = searchParams.excludeOfficial;
                        excludeFilter.funbook = searchParams.excludeFunbook;
                        excludeFilter.bunko = searchParams.excludeBunko;
                        excludeFilter.comic = searchParams.excludeComic;
                        excludeFilter.tokuso = searchParams.excludeTokuso;
                        excludeFilter.dokon = searchParams.excludeDokon;
                        excludeFilter.gentei = searchParams.excludeGentei;
                        excludeFilter.gaiden = searchParams.excludeGaiden;
                        excludeFilter.box = searchParams.excludeBox;
                        excludeFilter.anthology = searchParams.excludeAnthology;
                        excludeFilter.shinso = searchParams.excludeShinso;
                        excludeFilter.kmuryo = searchParams.excludeKmuryo;
                        excludeFilter.part = searchParams.excludePart;
                        // Only this book block passes comicOnly and novelOnly; the Music and
                        // VideoGames blocks leave them unset on the filter.
                        excludeFilter.comicOnly = searchParams.comicOnly;
                        excludeFilter.novelOnly = searchParams.novelOnly;
                        excludeFilter.excludeWord = searchParams.excludeWord;
                        excludeFilter.includeWord = searchParams.includeWord;
                        excludeFilter.irrevocable = searchParams.irrevocable;


                        String source = searchParams.source;
                        // For a single-volume list entry the dialog source is derived from the
                        // list type: RanobeMonthlyList gives ranobe and every other list type
                        // gives comic. This only changes what the dialog receives;
                        // searchParams.source is sent unchanged.
                        if( !searchParams.listType.equals("") && !searchParams.title.equals("") ){
                            if( searchParams.listType.equals("RanobeMonthlyList") ){
                                source = "ranobe";
                            } else {
                                source = "comic";
                            }
                        }

                        // app.count, masterId and title are handed to the dialog together with the
                        // derived source.
                        ExcludeDialogFragment dialog = ExcludeDialogFragment.newInstance(excludeFilter, source, app.count, searchParams.masterId, searchParams.title);
                        dialog.show(getSupportFragmentManager(), "excludeDialog");
                    }
                });
            }
        }

        // DVDは書籍・音楽向けの項目と除外指定を非表示に
        if( this.searchParams.searchIndex.equals("DVD") ){
            // DVD keeps title, actor, director and the video format, and hides the exclude row so
            // no exclusion can be edited.
            authorTextView.setVisibility(View.GONE);
            this.authorInput.setVisibility(View.GONE);
            publisherTextView.setVisibility(View.GONE);
            this.publisherInput.setVisibility(View.GONE);
            bookFormatTextView.setVisibility(View.GONE);
            bookFormatGroup.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            this.artistInput.setVisibility(View.GONE);
            manufacturerTextView.setVisibility(View.GONE);
            this.manufacturerInput.setVisibility(View.GONE);
            excludeLayout.setVisibility(View.GONE);
        }

        // CDはアーティストと除外指定を指定可能に
        if( this.searchParams.searchIndex.equals("Music") ){
            // Music keeps title and artist plus the exclude row.
            authorTextView.setVisibility(View.GONE);
            this.authorInput.setVisibility(View.GONE);
            publisherTextView.setVisibility(View.GONE);
            this.publisherInput.setVisibility(View.GONE);
            bookFormatTextView.setVisibility(View.GONE);
            bookFormatGroup.setVisibility(View.GONE);
            actorTextView.setVisibility(View.GONE);
            this.actorInput.setVisibility(View.GONE);
            directorTextView.setVisibility(View.GONE);
            this.directorInput.setVisibility(View.GONE);
            formatTextView.setVisibility(View.GONE);
            formatGroup.setVisibility(View.GONE);
            manufacturerTextView.setVisibility(View.GONE);
            this.manufacturerInput.setVisibility(View.GONE);

            // Same filter copy as the book block but without comicOnly and novelOnly, and with
            // searchParams.source passed unchanged.
            if( excludeLayout != null ){
                excludeLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ExcludeFilter excludeFilter = new ExcludeFilter();

                        excludeFilter.set = searchParams.excludeSet;
                        excludeFilter.calendar = searchParams.excludeCalendar;
                        excludeFilter.guide = searchParams.excludeGuide;
                        excludeFilter.official = searchParams.excludeOfficial;
                        excludeFilter.funbook = searchParams.excludeFunbook;
                        excludeFilter.bunko = searchParams.excludeBunko;
                        excludeFilter.comic = searchParams.excludeComic;
                        excludeFilter.tokuso = searchParams.excludeTokuso;
                        excludeFilter.dokon = searchParams.excludeDokon;
                        excludeFilter.gentei = searchParams.excludeGentei;
                        excludeFilter.gaiden = searchParams.excludeGaiden;
                        excludeFilter.box = searchParams.excludeBox;
                        excludeFilter.anthology = searchParams.excludeAnthology;
                        excludeFilter.shinso = searchParams.excludeShinso;
                        excludeFilter.kmuryo = searchParams.excludeKmuryo;
                        excludeFilter.part = searchParams.excludePart;
                        excludeFilter.excludeWord = searchParams.excludeWord;
                        excludeFilter.includeWord = searchParams.includeWord;
                        excludeFilter.irrevocable = searchParams.irrevocable;

                        ExcludeDialogFragment dialog = ExcludeDialogFragment.newInstance(excludeFilter, searchParams.source, app.count, searchParams.masterId, searchParams.title);
                        dialog.show(getSupportFragmentManager(), "excludeDialog");
                    }
                });
            }
        }

        // ゲームはメーカーと除外指定を指定可能に
        if( this.searchParams.searchIndex.equals("VideoGames") ){
            // VideoGames keeps title and manufacturer plus the exclude row.
            authorTextView.setVisibility(View.GONE);
            this.authorInput.setVisibility(View.GONE);
            publisherTextView.setVisibility(View.GONE);
            this.publisherInput.setVisibility(View.GONE);
            bookFormatTextView.setVisibility(View.GONE);
            bookFormatGroup.setVisibility(View.GONE);
            actorTextView.setVisibility(View.GONE);
            this.actorInput.setVisibility(View.GONE);
            directorTextView.setVisibility(View.GONE);
            this.directorInput.setVisibility(View.GONE);
            formatTextView.setVisibility(View.GONE);
            formatGroup.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            this.artistInput.setVisibility(View.GONE);

            if( excludeLayout != null ){
                excludeLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ExcludeFilter excludeFilter = new ExcludeFilter();

                        excludeFilter.set = searchParams.excludeSet;
                        excludeFilter.calendar = searchParams.excludeCalendar;
                        excludeFilter.guide = searchParams.excludeGuide;
                        excludeFilter.official = searchParams.excludeOfficial;
                        excludeFilter.funbook = searchParams.excludeFunbook;
                        excludeFilter.bunko = searchParams.excludeBunko;
                        excludeFilter.comic = searchParams.excludeComic;
                        excludeFilter.tokuso = searchParams.excludeTokuso;
                        excludeFilter.dokon = searchParams.excludeDokon;
                        excludeFilter.gentei = searchParams.excludeGentei;
                        excludeFilter.gaiden = searchParams.excludeGaiden;
                        excludeFilter.box = searchParams.excludeBox;
                        excludeFilter.anthology = searchParams.excludeAnthology;
                        excludeFilter.shinso = searchParams.excludeShinso;
                        excludeFilter.kmuryo = searchParams.excludeKmuryo;
                        excludeFilter.part = searchParams.excludePart;
                        excludeFilter.excludeWord = searchParams.excludeWord;
                        excludeFilter.includeWord = searchParams.includeWord;
                        excludeFilter.irrevocable = searchParams.irrevocable;

                        ExcludeDialogFragment dialog = ExcludeDialogFragment.newInstance(excludeFilter, searchParams.source, app.count, searchParams.masterId, searchParams.title);
                        dialog.show(getSupportFragmentManager(), "excludeDialog");
                    }
                });
            }
        }

        // Inputs are pre-filled only for non-null, non-empty values; other fields keep the
        // layout's defaults.
        String name = this.searchParams.name;
        if( name != null ){
            if( !name.equals("") ) this.nameInput.setText(this.searchParams.name);
        }
        String title = this.searchParams.title;
        if( title != null ){
            if( !title.equals("") ) this.titleInput.setText(this.searchParams.title);
        }
        String author = this.searchParams.author;
        if( author != null ){
            if( !author.equals("") ) this.authorInput.setText(this.searchParams.author);
        }
        String publisher = this.searchParams.publisher;
        if( publisher != null) {
            if (!publisher.equals("")) this.publisherInput.setText(this.searchParams.publisher);
        }
        String actor = this.searchParams.actor;
        if( actor != null) {
            if (!actor.equals("")) this.actorInput.setText(this.searchParams.actor);
        }
        String director = this.searchParams.director;
        if( director != null) {
            if (!director.equals("")) this.directorInput.setText(this.searchParams.director);
        }
        // Format radio: DVD and Blu-ray select their buttons and any other non-null value selects
        // all. A null format checks nothing, and then the request leaves Format out.
        String format = this.searchParams.format;
        if( format != null) {
            if (format.equals("DVD")) {
                formatGroup.check(R.id.format_dvd);
            } else if (this.searchParams.format.equals("Blu-ray")) {
                formatGroup.check(R.id.format_bluray);
            }else{
                formatGroup.check(R.id.format_all);
            }
        }
        String artist = this.searchParams.artist;
        if( artist != null) {
            if (!artist.equals("")) this.artistInput.setText(this.searchParams.artist);
        }
        String manufacture = this.searchParams.manufacturer;
        if( manufacture != null) {
            if (!manufacture.equals("")) this.manufacturerInput.setText(this.searchParams.manufacturer);
        }

        // Add button: checks the current title and include words against the chosen exclusions,
        // shows one message if any rule fails, and otherwise posts the alert.
        Button addButton = (Button) this.findViewById(R.id.addButton);
        if(addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exclude_word holds searchParams.includeWord with half- and full-width spaces
                    // removed and lowercased, and stays empty when there are no include words.
                    // Example: "Official Guide" becomes "officialguide".
                    String exclude_word = "";
                    if( !searchParams.includeWord.equals("") ) exclude_word = searchParams.includeWord.replaceAll("[　 ]", "").toLowerCase();
                    // Every failed rule overwrites alertMessage, so when several rules fail only
                    // the last one checked is shown. The order is calendar, official, guide,
                    // funbook, edition conflicts, special editions, then the free exclude words.
                    String alertMessage = "";

                    // A category cannot be excluded when the title or the include words would
                    // themselves match it. Example: excludeCalendar "1" and a title containing
                    // calendar in any letter case fail here.
                    if( searchParams.excludeCalendar.equals("1") ){
                        if( titleInput.getText().toString().contains("カレンダー") ){
                            alertMessage = "タイトルに「カレンダー」が含まれるため、カレンダーを除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().toLowerCase().contains("calendar") ){
                            alertMessage = "タイトルに「calendar」が含まれるため、カレンダーを除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("カレンダー") ){
                            alertMessage = "包含ワードに「カレンダー」が含まれるため、カレンダーを除外条件に指定することはできません。";
                        }
                        if( exclude_word.toLowerCase().contains("calendar") ){
                            alertMessage = "包含ワード「calendar」が含まれるため、カレンダーを除外条件に指定することはできません。";
                        }
                    }

                    // Three spellings are checked for the official category, each in the title and
                    // in the include words.
                    if( searchParams.excludeOfficial.equals("1") ){
                        if( titleInput.getText().toString().contains("公式") ){
                            alertMessage = "タイトルに「公式」が含まれるため、公式を除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().contains("オフィシャル") ){
                            alertMessage = "タイトルに「オフィシャル」が含まれるため、公式を除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().toLowerCase().contains("official") ){
                            alertMessage = "タイトルに「official」が含まれるため、オフィシャルを除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("公式") ){
                            alertMessage = "包含ワードに「公式」が含まれるため、公式を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("オフィシャル") ){
                            alertMessage = "包含ワードに「オフィシャル」が含まれるため、公式を除外条件に指定することはできません。";
                        }
                        if( exclude_word.toLowerCase().contains("official") ){
                            alertMessage = "包含ワードに「official」が含まれるため、オフィシャルを除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeGuide.equals("1") ){
                        if( titleInput.getText().toString().contains("ガイド") ){
                            alertMessage = "タイトルに「ガイド」が含まれるため、ガイドを除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().toLowerCase().contains("guide") ){
                            alertMessage = "タイトルに「guide」が含まれるため、ガイドを除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("ガイド") ){
                            alertMessage = "包含ワードに「ガイド」が含まれるため、ガイドを除外条件に指定することはできません。";
                        }
                        if( exclude_word.toLowerCase().contains("guide") ){
                            alertMessage = "包含ワードに「guide」が含まれるため、ガイドを除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeFunbook.equals("1") ){
                        if( titleInput.getText().toString().contains("ファンブック") ){
                            alertMessage = "タイトルに「ファンブック」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                        // funbook and fanbook are compared after removing spaces, so a title with
                        // "Fan Book" still matches as fanbook.
                        if( titleInput.getText().toString().replaceAll("[　 ]", "").toLowerCase().contains("funbook") ){
                            alertMessage = "タイトルに「funbook」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().replaceAll("[　 ]", "").toLowerCase().contains("fanbook") ){
                            alertMessage = "タイトルに「fanbook」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("ファンブック") ){
                            alertMessage = "包含ワードに「ファンブック」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                        if( exclude_word.replaceAll("[　 ]", "").toLowerCase().contains("funbook") ){
                            alertMessage = "包含ワードに「funbook」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                        if( exclude_word.replaceAll("[　 ]", "").toLowerCase().contains("fanbook") ){
                            alertMessage = "包含ワードに「fanbook」が含まれるため、ファンブックを除外条件に指定することはできません。";
                        }
                    }

                    // Excluding both the novel and the comic edition at once is refused.
                    if( searchParams.excludeComic.equals("1") && searchParams.excludeBunko.equals("1") ){
                        alertMessage = "文庫・小説版とコミックの両方を除外指定することはできません。";
                    }

                    // Entries from a comic source must keep the novel edition excluded and ranobe
                    // entries must keep the comic edition excluded; onCreate sets those defaults.
                    if( searchParams.source.equals("comic") && searchParams.excludeBunko.equals("0") ){
                        alertMessage = "文庫・小説版の通知をご希望の場合はノベルの＠ページよりご登録下さい。\n※\"文庫・小説版を除外する\"の除外オプションはコミック＠ページからの登録時に非表示となる予定です。";
                    }

                    if( searchParams.source.equals("ranobe") && searchParams.excludeComic.equals("0") ){
                        alertMessage = "コミック版の通知をご希望の場合はコミックの＠ページよりご登録下さい。\n※\"コミック版を除外する\"の除外オプションはノベル＠ページからの登録時に非表示となる予定です。";
                    }

                    if( searchParams.excludeTokuso.equals("1") ){
                        if( titleInput.getText().toString().contains("特装版") ){
                            alertMessage = "タイトルに「特装版」が含まれるため、特装版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("特装版") ){
                            alertMessage = "包含ワードに「特装版」が含まれるため、特装版を除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeGentei.equals("1") ){
                        if( titleInput.getText().toString().contains("限定版") ){
                            alertMessage = "タイトルに「限定版」が含まれるため、限定版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("限定版") ){
                            alertMessage = "包含ワードに「限定版」が含まれるため、限定版を除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeDokon.equals("1") ){
                        if( titleInput.getText().toString().contains("同梱版") ){
                            alertMessage = "タイトルに「同梱版」が含まれるため、同梱版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("同梱版") ){
                            alertMessage = "包含ワードに「同梱版」が含まれるため、同梱版を除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeGaiden.equals("1") ){
                        if( titleInput.getText().toString().contains("外伝") ){
                            alertMessage = "タイトルに「外伝」が含まれるため、外伝を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("外伝") ){
                            alertMessage = "包含ワードに「外伝」が含まれるため、外伝を除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeBox.equals("1") ){
                        // BOX is matched in any letter case by upper-casing the title and include
                        // words before comparing.
                        if( titleInput.getText().toString().toUpperCase().contains("BOX") ){
                            alertMessage = "タイトルに「BOX」が含まれるため、BOXを除外条件に指定することはできません。";
                        }
                        if( exclude_word.toUpperCase().contains("BOX") ){
                            alertMessage = "包含ワードに「BOX」が含まれるため、BOXを除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeAnthology.equals("1") ){
                        if( titleInput.getText().toString().contains("アンソロジー") ){
                            alertMessage = "タイトルに「アンソロジー」が含まれるため、アンソロジーを除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("アンソロジー") ){
                            alertMessage = "包含ワードに「アンソロジー」が含まれるため、アンソロジーを除外条件に指定することはできません。";
                        }
                    }

                    if( searchParams.excludeShinso.equals("1") ){
                        if( titleInput.getText().toString().contains("新装版") ){
                            alertMessage = "タイトルに「新装版」が含まれるため、新装版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("新装版") ){
                            alertMessage = "包含ワードに「新装版」が含まれるため、新装版を除外条件に指定することはできません。";
                        }
                    }

                    // Any of three words in the title or include words blocks the kmuryo
                    // exclusion.
                    if( searchParams.excludeKmuryo.equals("1") ){
                        if( titleInput.getText().toString().contains("無料") ){
                            alertMessage = "タイトルに「無料」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().contains("期間限定") ){
                            alertMessage = "タイトルに「期間限定」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                        if( titleInput.getText().toString().contains("お試し版") ){
                            alertMessage = "タイトルに「お試し版」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("無料") ){
                            alertMessage = "包含ワードに「無料」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("期間限定") ){
                            alertMessage = "包含ワードに「期間限定」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                        if( exclude_word.contains("お試し版") ){
                            alertMessage = "包含ワードに「お試し版」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。";
                        }
                    }

                    // 直接入力キーワードのチェック
                    if( !searchParams.excludeWord.equals("") ) {
                        // excludeWord is a comma-separated list; each entry is compared, with
                        // spaces removed and lowercased, against the title and the include words.
                        // Example: "Box Set" is compared as boxset, and the message quotes the
                        // entry as typed.
                        String[] split = searchParams.excludeWord.split(",");
                        for (String ex : split) {
                            // スペースを除去して小文字に
                            String ex2 = ex.replaceAll("[　 ]", "").toLowerCase();

                            if( titleInput.getText().toString().replaceAll("[　 ]", "").toLowerCase().contains(ex2) ){
                                alertMessage = "タイトルに「" + ex + "」が含まれるため、除外ワードに指定することはできません。";
                            }
                            if( exclude_word.contains(ex2) ){
                                alertMessage = "包含ワードに「" + ex + "」が含まれるため、除外ワードに指定することはできません。";
                            }
                        }
                    }


                    // Any failed rule stops the submission here; the user changes the conditions
                    // and taps again.
                    if( !alertMessage.equals("") ){
                        MessageDialog dialog = new MessageDialog();
                        Bundle arguments = new Bundle();
                        arguments.putString("message", alertMessage);
                        dialog.setArguments(arguments);
                        dialog.show(AddPanel.this.getSupportFragmentManager(), "resultDialog");
                    }else{
                        // The progress dialog is closed on every response path: success, reply
                        // parsing failure and network error.
                        final ProgressDialog progressDialog = new ProgressDialog(AddPanel.this.context);
                        progressDialog.setMessage("登録中...");
                        progressDialog.show();

                        Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(AddPanel.this.context));

                        Map<String, String> postParams = new HashMap<>();
                        // The user id is read again from preferences at submit time.
                        postParams.put("appuid", AppPrefs.getOrCreateUserId(AddPanel.this.context));
                        postParams.put("SearchIndex", AddPanel.this.searchParams.searchIndex);
                        postParams.put("Title", AddPanel.this.titleInput.getText().toString());
                        postParams.put("Author", AddPanel.this.authorInput.getText().toString());
                        postParams.put("Publisher", AddPanel.this.publisherInput.getText().toString());
                        postParams.put("Director", AddPanel.this.directorInput.getText().toString());
                        postParams.put("Actor", AddPanel.this.actorInput.getText().toString());
                        postParams.put("Manufacture", AddPanel.this.manufacturerInput.getText().toString());
                        // If none of the three video buttons is checked, Format is left out of the
                        // body entirely.
                        if (AddPanel.this.formatDvdButton.isChecked()) {
                            postParams.put("Format", "DVD");
                        } else if (AddPanel.this.formatBlurayButton.isChecked()) {
                            postParams.put("Format", "Blu-ray");
                        } else if (AddPanel.this.formatAllButton.isChecked()) {
                            postParams.put("Format", "");
                        }
                        postParams.put("Artist", AddPanel.this.artistInput.getText().toString());
                        postParams.put("BrowseNode", AddPanel.this.searchParams.browseNode);
                        // BnString is the breadcrumb text as displayed, so it reflects the last
                        // node chosen.
                        postParams.put("BnString", AddPanel.this.genreText.getText().toString());
                        postParams.put("MasterId", AddPanel.this.searchParams.masterId);
                        postParams.put("Source", AddPanel.this.searchParams.source);
                        postParams.put("set", AddPanel.this.searchParams.excludeSet);
                        postParams.put("calendar", AddPanel.this.searchParams.excludeCalendar);
                        postParams.put("official", AddPanel.this.searchParams.excludeOfficial);
                        postParams.put("guide", AddPanel.this.searchParams.excludeGuide);
                        postParams.put("funbook", AddPanel.this.searchParams.excludeFunbook);
                        postParams.put("bunko", AddPanel.this.searchParams.excludeBunko);
                        postParams.put("comic", AddPanel.this.searchParams.excludeComic);
                        postParams.put("tokuso", AddPanel.this.searchParams.excludeTokuso);
                        postParams.put("gentei", AddPanel.this.searchParams.excludeGentei);
                        postParams.put("dokon", AddPanel.this.searchParams.excludeDokon);
                        postParams.put("gaiden", AddPanel.this.searchParams.excludeGaiden);
                        postParams.put("box", AddPanel.this.searchParams.excludeBox);
                        postParams.put("anthology", AddPanel.this.searchParams.excludeAnthology);
                        postParams.put("shinso", AddPanel.this.searchParams.excludeShinso);
                        postParams.put("kmuryo", AddPanel.this.searchParams.excludeKmuryo);
                        postParams.put("part", AddPanel.this.searchParams.excludePart);
                        // p_authorは常に0を送信
                        postParams.put("p_author", "0");

                        // name is sent as typed; name_user_input tells the server whether it
                        // differs from the name that came in the intent.
                        postParams.put("name", AddPanel.this.nameInput.getText().toString());
                        // 名前がユーザー入力かどうか
                        if( AddPanel.this.searchParams.name == null ){
                            // Without a name from the intent, any non-empty input counts as user
                            // input.
                            if( AddPanel.this.nameInput.getText().toString().equals("") ){
                                postParams.put("name_user_input", "0");
                            }else{
                                postParams.put("name_user_input", "1");
                            }
                        }else{
                            // With a name from the intent, the input is passed through toHiragana
                            // and compared with that name; equal text gives "0" and anything else
                            // gives "1".
                            if (toHiragana(AddPanel.this.nameInput.getText().toString()).equals(AddPanel.this.searchParams.name)) {
                                postParams.put("name_user_input", "0");
                            } else {
                                postParams.put("name_user_input", "1");
                            }
                        }

                        // Null text fields fall back to empty strings and irrevocable falls back
                        // to "0", so these three keys are present in every body.
                        if(AddPanel.this.searchParams.excludeWord != null){
                            postParams.put("exclude_word", AddPanel.this.searchParams.excludeWord);
                        }else{
                            postParams.put("exclude_word", "");
                        }
                        if(AddPanel.this.searchParams.includeWord != null){
                            postParams.put("include_word", AddPanel.this.searchParams.includeWord);
                        }else{
                            postParams.put("include_word", "");
                        }
                        if(AddPanel.this.searchParams.irrevocable != null){
                            postParams.put("irrevocable", AddPanel.this.searchParams.irrevocable);
                        }else{
                            postParams.put("irrevocable", "0");
                        }

                        // The endpoint path is fixed; only the base URL comes from preferences.
                        String url = AppPrefs.getBaseUrl() + "/appapi_reminder430/add/";

                        // Volley delivers the parsed JSONObject to the listener below, or the
                        // failure to the error listener, on the main thread, so both can touch
                        // views directly.
                        ObjectRequest request = new ObjectRequest(
                                Request.Method.POST,
                                url,
                                postParams,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject json) {
                                        try {
                                            // "r" is required; a reply without it throws
                                            // JSONException and lands in the catch block.
                                            String response = json.getString("r");
                                            String message = "";
                                            // "m" is optional and is used only for NG replies.
                                            if( json.has("m") ) message = json.getString("m");

                                            String newReminderId = "";
                                            String searchIndex = "";
                                            // new_reminder_id and search_index are read only when
                                            // r is OK, and must be present then.
                                            if (response.equals("OK")) {
                                                newReminderId = json.getString("new_reminder_id");
                                                searchIndex = json.getString("search_index");
                                            }

                                            Bundle arguments = new Bundle();
                                            Log.d("dbg", "RESPONSE=" + response);
                                            // r selects the dialog: OK shows FinishDialog, which
                                            // closes the activity on dismissal; NG shows the
                                            // server message or a default text; DUP reports an
                                            // identical existing alert; KANA reports an invalid
                                            // reading. Any other value shows no dialog.
                                            if (response.equals("OK")) {
                                                FinishDialog dialog = new FinishDialog();
                                                arguments.putString("message", "登録完了");
                                                arguments.putString("newReminderId", newReminderId);
                                                arguments.putString("searchIndex", searchIndex);
                                                dialog.setArguments(arguments);
                                                dialog.show(AddPanel.this.getSupportFragmentManager(), "resultDialog");
                                            }
                                            if (response.equals("NG")) {
                                                // An NG reply without an "m" text falls back to a
                                                // generic could-not-register message.
                                                MessageDialog dialog = new MessageDialog();
                                                if( message.equals("") ){
                                                    arguments.putString("message", "登録できませんでした");
                                                }else{
                                                    arguments.putString("message", message);
                                                }
                                                dialog.setArguments(arguments);
                                                dialog.show(AddPanel.this.getSupportFragmentManager(), "resultDialog");
                                            }
                                            if (response.equals("DUP")) {
                                                MessageDialog dialog = new MessageDialog();
                                                arguments.putString("message", "既に同じアラート条件が設定されています。");
                                                dialog.setArguments(arguments);
                                                dialog.show(AddPanel.this.getSupportFragmentManager(), "resultDialog");
                                            }
                                            if (response.equals("KANA")) {
                                                MessageDialog dialog = new MessageDialog();
                                                arguments.putString("message", "読み仮名は、ひらがな、カタカナ以外は入力できません。");
                                                dialog.setArguments(arguments);
                                                dialog.show(AddPanel.this.getSupportFragmentManager(), "resultDialog");
                                            }

                                            // Dismissed after the result dialog is shown, whatever
                                            // r was.
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            // A reply that cannot be read closes the progress
                                            // dialog and shows a short toast; the form stays open
                                            // for another try.
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(AddPanel.this.context, "通信データエラー", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network or HTTP failures, once the retries are used up,
                                        // close the progress dialog and show a long toast.
                                        Log.d("dbg", "VOLLEYERROR:" + error.toString());
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(AddPanel.this.context, "通信エラー", Toast.LENGTH_LONG).show();
                                    }
                                }
                        );

                        // Volley adds current timeout times multiplier on each retry, so 1.0
                        // doubles it. Example: a 10000 ms timeout becomes 20000 ms on the first
                        // retry.
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F);
                        request.setRetryPolicy(retryPolicy);

                        // Queued on the activity's requestQueue, which onResume starts.
                        AddPanel.this.requestQueue.add(request);
                    }
                }
            });
        }

        // Created after the listeners are wired but before any of them can fire, since they all
        // wait for user input or a dialog result.
        this.browseNodeNames = new BrowseNodeDatabase(this);

        TextView genreTextView = (TextView) this.findViewById(R.id.genreText);
        if( genreTextView != null ) {
            // When the lookup returns an empty string the genre row and its title are hidden
            // instead of showing an empty label.
            String browseNodeName = this.browseNodeNames.getBreadcrumb(this.searchParams.searchIndex, this.searchParams.browseNode);
            if (browseNodeName.equals("")) {
                genreLayout.setVisibility(View.GONE);
                TextView genreTitleTextView = (TextView) this.findViewById(R.id.genre);
                genreTitleTextView.setVisibility(View.GONE);
            } else {
                genreTextView.setText(browseNodeName);
            }
        }

        this.updateBannerHeight();
    }

    /**
     * Returns true without inflating anything, so the toolbar carries no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        // default is listed first but a switch matches by value: home falls out of the switch to
        // finish(), and any other item goes to the base class.
        switch (paramMenuItem.getItemId())
        {
            default:
                return super.onOptionsItemSelected(paramMenuItem);

            case android.R.id.home:
        }
        this.finish();
        return true;
    }


    @Override
    protected void onPostCreate(Bundle paramBundle)
    {
        super.onPostCreate(paramBundle);
    }

    /**
     * Sets the analytics screen name each time the screen comes to the front, then starts the
     * request queue.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Analytics: スクリーン名表示のため
        analytics.setCurrentScreen(this, "アラート登録", null);

        // start() stops and restarts the queue's dispatchers so queued requests are processed
        // again after a pause.
        requestQueue.start();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Decides whether to show the interstitial when the screen stops: app.count must be 0, a
     * loaded ad must exist, the stored screen count must reach the configured limit, and enough
     * whole days must have passed since the last ad.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // adLimit receives the screen count and screenCountLimit receives the ad limit; the
        // condition below compares them in that sense.
        adLimit = AppPrefs.getScreenCount(this.context);
        int screenCountLimit = AppPrefs.getAdLimit(this.context);
        int dateSpanLimit = AppPrefs.getAdDateSpan(this.context);

        // 日付比較
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Both dates start as now, so if the stored date cannot be parsed the span is 0 days.
        Date now_d = new Date(System.currentTimeMillis()) ;
        Date lastDialogDate_d = new Date(System.currentTimeMillis()) ;
        // The same app.count test as the ad load in onCreate; otherwise nothing is computed.
        if( app.count == 0 ) {
            try {
                // The stored date uses the same yyyy/MM/dd pattern; unparsable text is ignored.
                lastDialogDate_d = sdf.parse(AppPrefs.getLastInterstitialDate(this.context));
            } catch (ParseException e) {
            }
            // Whole days by integer division of milliseconds. Example: last ad at midnight three
            // days ago and now at 15:00 gives 3.625 days, truncated to 3.
            long dateSpan = (now_d.getTime() - lastDialogDate_d.getTime()) / (1000 * 60 * 60 * 24);
            String now = sdf.format(now_d);
            // マイナスの場合は日付が戻っている場合のため、広告表示可能な日付とする
            if (dateSpan < 0) {
                // A negative span means the clock now reads earlier than the stored date; the span
                // is set to the limit so the date test passes, and the stored date is reset to a
                // fixed early value.
                dateSpan = dateSpanLimit;
                AppPrefs.setLastInterstitialDate(this.context, "2000/01/01");
            }

            if (this.interstitialAd != null) {
                // Example: with a screen limit of 5 and a day limit of 1, five counted screens and
                // a last ad yesterday or earlier show the ad; four screens do not.
                if (screenCountLimit <= adLimit && dateSpanLimit <= dateSpan) {
                    this.interstitialAd.show(this);
                    // After showing, the screen count is reset and today's date is stored, so the
                    // next ad waits for both limits again.
                    AppPrefs.resetScreenCount(this);
                    AppPrefs.setLastInterstitialDate(this.context, now);
                }
            }
        }
    }

    /**
     * UserLoader callback. Copies five server-side exclusion flags into searchParams, overwriting
     * those fields but leaving bunko and comic as onCreate set them, then reveals links to alerts
     * already registered for the same item.
     */
    @Override
    public void onUserLoaded(final AlertResult alertResult){
        this.searchParams.excludeSet = alertResult.exclude.set;
        this.searchParams.excludeCalendar = alertResult.exclude.calendar;
        this.searchParams.excludeOfficial = alertResult.exclude.official;
        this.searchParams.excludeGuide = alertResult.exclude.guide;
        this.searchParams.excludeFunbook = alertResult.exclude.funbook;

        // The section appears when any of the three reminder ids is non-empty; they are compared
        // with equals, so each id must be non-null.
        if( !alertResult.booksReminderId.equals("") || !alertResult.kindleReminderId.equals("") || !alertResult.movieReminderId.equals("") ){
            this.registeredLayout.setVisibility(View.VISIBLE);

            // Book-like sources show the books and Kindle rows for their own non-empty ids, movie
            // sources show the movie row, and other sources show only the header.
            if( this.sourceType.equals("comic") || this.sourceType.equals("ranobe") || this.sourceType.equals("author") ){
                if( !alertResult.booksReminderId.equals("") ) {
                    this.booksRegisteredLayout.setVisibility(View.VISIBLE);
                    this.booksRegisteredIcon.setVisibility(View.VISIBLE);
                    this.booksRegisteredText.setVisibility(View.VISIBLE);
                    // Tapping opens the existing alert in SettingAlertEdit with code 1001; a
                    // deletion there comes back to onActivityResult and hides this row.
                    this.booksRegisteredText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AddPanel.this, SettingAlertEdit.class);
                            intent.putExtra("alert_id", alertResult.booksReminderId);
                            startActivityForResult(intent, 1001);
                        }
                    });
                }
                if( !alertResult.kindleReminderId.equals("") ) {
                    this.kindleRegisteredLayout.setVisibility(View.VISIBLE);
                    // The Kindle icon is an ImageView tinted from a colour resource, while the
                    // other two rows use FaTextView icons.
                    this.kindleRegisteredIcon.setColorFilter(ContextCompat.getColor(this, R.color.baColorAmazon));
                    this.kindleRegisteredIcon.setVisibility(View.VISIBLE);
                    this.kindleRegisteredText.setVisibility(View.VISIBLE);
                    this.kindleRegisteredText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AddPanel.this, SettingAlertEdit.class);
                            intent.putExtra("alert_id", alertResult.kindleReminderId);
                            startActivityForResult(intent, 1001);
                        }
                    });
                }
            }else if( this.sourceType.equals("movie") ){
                // For movie sources the movie row is shown whenever the header is, using
                // movieReminderId as the alert to edit.
                this.movieRegisteredLayout.setVisibility(View.VISIBLE);
                this.movieRegisteredIcon.setVisibility(View.VISIBLE);
                this.movieRegisteredText.setVisibility(View.VISIBLE);
                this.movieRegisteredText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddPanel.this, SettingAlertEdit.class);
                        intent.putExtra("alert_id", alertResult.movieReminderId);
                        startActivityForResult(intent, 1001);
                    }
                });
            }
        }
    }
}
