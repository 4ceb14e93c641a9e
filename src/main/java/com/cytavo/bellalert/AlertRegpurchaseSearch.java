/*
 * Runs an activity where the user searches for products and adds chosen ones to a reminder whose
 * id, together with a search category, arrives in the launching intent. Search field values reach
 * the activity through callbacks from the cell layouts, and most of these callbacks hide the
 * keyboard, store the value in a field and pass it to the result adapter. Each search method
 * checks that at least one relevant field is filled, then sends a parameter map through the
 * PurchaseReminder searcher. The searcher reports back by firing named property-change events,
 * which refresh the list or show a toast. Adding an item goes through the same searcher, and
 * navigating up returns its purchases to the caller.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.RequestQueue;
import app.ui.AlertRegpurchaseSearchAdapter;
import app.ui.AppPrefs;
import app.ui.PurchaseReminder;
import app.ui.RequestQueues;

/**
 * Implements the listener interfaces of the search cell layouts and the item cell, so one activity
 * instance receives every form and add-item event; the adapter is handed this instance through
 * setSearch.
 */
public class AlertRegpurchaseSearch extends androidx.appcompat.app.AppCompatActivity implements
        AlertRegpurchaseSearchBookCellLayout.SearchButtonListener,
        AlertRegpurchaseSearchBookCellLayout.TitleListener,
        AlertRegpurchaseSearchBookCellLayout.AuthorListener,
        AlertRegpurchaseSearchBookCellLayout.PublisherListener,
        AlertRegpurchaseSearchDvdCellLayout.SearchDvdCallback,
        AlertRegpurchaseSearchDvdCellLayout.TitleFocusLostCallback,
        AlertRegpurchaseSearchDvdCellLayout.ActorFocusLostCallback,
        AlertRegpurchaseSearchDvdCellLayout.DirectorFocusLostCallback,
        AlertRegpurchaseSearchDvdCellLayout.FormatChangeCallback,
        AlertRegpurchaseSearchMusicCellLayout.SearchMusicCallbacks,
        AlertRegpurchaseSearchMusicCellLayout.TitleFocusLostCallbacks,
        AlertRegpurchaseSearchMusicCellLayout.ArtistFocusLostCallbacks,
        AlertRegpurchaseSearchGameCellLayout.SearchGameCallback,
        AlertRegpurchaseSearchGameCellLayout.TitleFocusLostCallback,
        AlertRegpurchaseSearchGameCellLayout.ManufacturerFocusLostCallback,
        AlertRegpurchaseSearchElectronicsCellLayout.SearchElectronicsCallback,
        AlertRegpurchaseSearchElectronicsCellLayout.TitleFocusLostCallback,
        AlertRegpurchaseSearchItemCellLayout.AddItemCallback {

    /**
     * The category extra from the intent; it is sent with every search as search_index and given
     * to the adapter through setCategory.
     */
    private String searchIndex;
    private ListView listView;
    private PurchaseReminder searcher;
    private AlertRegpurchaseSearchAdapter resultAdapter;
    /**
     * The initial backing list for the adapter; results are later passed in with setItems.
     */
    private ArrayList resultList = new ArrayList();
    private RequestQueue dataStore;
    /**
     * The footer attached by the last "searched" event, or null before the first one; it is kept
     * so the old footer can be removed before a new one is inflated.
     */
    private AlertRegpurchaseFooterCellLayout footerLayout;
    /**
     * Kept so that onDestroy can unregister the same listener instance from the searcher.
     */
    private PropertyChangeListener propertyListener;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_regpurchase_search);

        context = this;

        Intent intent = getIntent();
        // The reminder id is kept for onAddItem. Both extras are read as Serializable and cast, so
        // a missing extra leaves the field null.
        reminderId = (String)intent.getSerializableExtra("reminderId");
        searchIndex = (String)intent.getSerializableExtra("searchIndex");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // Without the toolbar, setup stops here: the request queue, searcher and adapter are not
        // created, and the search fields are not set.
        if (toolbar == null) {
            return;
        }

        setSupportActionBar(toolbar);  // set toolbar as the action bar's app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // shows 'back' button in app bar
        getSupportActionBar().setTitle("追加商品の検索");

        dataStore = RequestQueues.getRequestQueue(this);
        // The searcher gets this activity and the shared queue from RequestQueues, and every
        // search and add request goes through it.
        searcher = new PurchaseReminder(AlertRegpurchaseSearch.this, dataStore);

        resultAdapter = new AlertRegpurchaseSearchAdapter(this, R.layout.alert_regpurchase_search_item, resultList);
        resultAdapter.setSearch(this);
        resultAdapter.setCategory(searchIndex);
        listView = findViewById(R.id.ListView);
        listView.setAdapter(resultAdapter);

        // The fields start as empty strings rather than null because every search method tests
        // them with equals(""), and an empty string counts as not entered.
        title = "";
        author = "";
        publisher = "";
        actor = "";
        director = "";
        format = "";
        artist = "";
        manufacturer = "";

        // Shows whatever items the searcher already holds before any search has run.
        resultAdapter.setItems(
                searcher.getItems()
        );

        // Dispatches on the event's property name. "searched" refreshes the results, and ok,
        // discarded, exists and no_data each show a long toast about adding an item.
        propertyListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String propertyName = event.getPropertyName();
                if(propertyName.equals("searched")) {
                    ArrayList list = searcher.getItems();
                    resultAdapter.setItems(list);
                    // The previous footer is removed first so that repeated searches do not stack
                    // footers.
                    if (footerLayout != null) {
                        listView.removeFooterView(footerLayout);
                    }
                    footerLayout = (AlertRegpurchaseFooterCellLayout) getLayoutInflater().inflate(R.layout.alert_regpurchase_footer, null);
                    footerLayout.showNoItemsMessage();
                    // The new footer, showing its no-items message, is attached only when the list
                    // has exactly one entry; for any other size it is removed again, so no footer
                    // remains.
                    if (list.size() == 1) {
                        listView.addFooterView(footerLayout);
                    } else {
                        listView.removeFooterView(footerLayout);
                    }
                }
                if (propertyName.equals("ok")) {
                    Toast.makeText(context, "追加されました", Toast.LENGTH_LONG).show();
                }
                if (propertyName.equals("discarded")) {
                    // This toast says the item had been classed as not needed in purchase
                    // management and has been moved to planned purchases.
                    Toast.makeText(context, "購入管理で「不要」に分類していた商品が追加されました。この商品は「購入予定」に移動されました。", Toast.LENGTH_LONG).show();
                }
                if (propertyName.equals("exists")) {
                    Toast.makeText(context, "指定された商品は既にリストに追加済みです。", Toast.LENGTH_LONG).show();
                }
                if (propertyName.equals("no_data")) {
                    Toast.makeText(context, "指定された商品をリストに追加できませんでした。", Toast.LENGTH_LONG).show();
                }
            }
        };
        searcher.addListener(propertyListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the searcher stops calling into this
        // activity once it is destroyed.
        searcher.removeListener(propertyListener);
    }

    private String reminderId;

    @Override
    public void onAddItem(String asin) {
        // Forwards the asin of the tapped result, together with the reminder id from the intent,
        // to the searcher. Nothing is shown here; any feedback comes through the property
        // listener.
        searcher.addItem(reminderId, asin);
    }
    
    @Override
    public void searchBook() {
        // At least one of title, author or publisher must be non-empty. For example, with title ""
        // and author "X" the check passes, and the map holds appuid, search_index, title "",
        // author "X" and publisher "".
        if (title.equals("") && author.equals("") && publisher.equals("")) {
            Toast.makeText(
                context,
                "タイトル、著者、出版社のいずれかを入力してください。",
                Toast.LENGTH_LONG
            ).show();
        }
        else {
            Map params = new HashMap();
            // appuid comes from AppPrefs.getOrCreateUserId, as it does in every search method
            // here.
            params.put("appuid", AppPrefs.getOrCreateUserId(AlertRegpurchaseSearch.this));
            params.put("search_index", searchIndex);
            params.put("title", title);
            params.put("author", author);
            params.put("publisher", publisher);
            searcher.search(params);
        }
    }

    private String title;

    @Override
    public void onTitleChanged(View box, String keyword) {
        // The title field is shared by the book, DVD, music, game and electronics searches, which
        // all read it. Here the keyboard is hidden for the box that sent the value, and the title
        // is stored and given to the adapter as its keyword.
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        title = keyword;
        resultAdapter.setKeyword(keyword);
    }

    private String author;

    @Override
    public void onAuthorChanged(View box, String author) {
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.author = author;
        resultAdapter.setAuthor(author);
    }

    private String publisher;

    @Override
    public void onPublisherChanged(View box, String publisher) {
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.publisher = publisher;
        resultAdapter.setPublisher(publisher);
    }

    @Override
    public void onSearchDvd() {
        // Uses the same rule as searchBook, applied to title, actor and director. Format is sent
        // but does not count in the check, so a chosen format with no other field still shows the
        // toast.
        if (title.equals("") && actor.equals("") && director.equals("")) {
            Toast.makeText(
                    context,
                    "タイトル、出演者、監督のいずれかを入力してください。",
                    Toast.LENGTH_LONG
            ).show();
        }
        else {
            Map params = new HashMap();
            params.put("appuid", AppPrefs.getOrCreateUserId(AlertRegpurchaseSearch.this));
            params.put("search_index", searchIndex);
            params.put("title", title);
            params.put("actor", actor);
            params.put("director", director);
            params.put("format", format);
            searcher.search(params);
        }
    }

    private String actor;

    @Override
    public void onActorFocusLost(View box, String actor) {
        // Stores the value that onSearchDvd sends as the actor parameter.
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.actor = actor;
        resultAdapter.setDirector(actor);
    }

    private String director;

    @Override
    public void onDirectorFocusLost(View box, String director) {
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.director = director;
        resultAdapter.setActor(director);
    }

    private String format;

    @Override
    public void onFormatChange(String format) {
        // Format changes arrive without a view, so no keyboard is hidden here.
        this.format = format;
        resultAdapter.setStudio(format);
    }

    @Override
    public void onSearch() {
        // The music search needs a title or an artist, and it sends only those two fields with the
        // user id and category.
        if (title.equals("") && artist.equals("")) {
            Toast.makeText(
                    context,
                    "タイトル、アーティストのいずれかを入力してください。",
                    Toast.LENGTH_LONG
            ).show();
        }
        else {
            Map params = new HashMap();
            params.put("appuid", AppPrefs.getOrCreateUserId(AlertRegpurchaseSearch.this));
            params.put("search_index", searchIndex);
            params.put("title", title);
            params.put("artist", artist);
            searcher.search(params);
        }
    }

    private String artist;

    @Override
    public void onArtistChanged(View box, String artist) {
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.artist = artist;
        resultAdapter.setArtist(artist);
    }

    @Override
    public void onSearchGame() {
        // The game search needs a title or a manufacturer; the electronics search reads the same
        // manufacturer field in its check.
        if (title.equals("") && manufacturer.equals("")) {
            Toast.makeText(
                    context,
                    "タイトル、メーカーのいずれかを入力してください。",
                    Toast.LENGTH_LONG
            ).show();
        }
        else {
            Map params = new HashMap();
            params.put("appuid", AppPrefs.getOrCreateUserId(AlertRegpurchaseSearch.this));
            params.put("search_index", searchIndex);
            params.put("title", title);
            params.put("manufacturer", manufacturer);
            searcher.search(params);
        }
    }

    private String manufacturer;

    @Override
    public void onManufacturerFocusLost(View box, String manufacturer) {
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.manufacturer = manufacturer;
        resultAdapter.setPlatform(manufacturer);
    }

    @Override
    public void onSearchElectronics() {
        if (title.equals("") && manufacturer.equals("")) {
            Toast.makeText(
                    context,
                    "タイトルを入力してください。",
                    Toast.LENGTH_LONG
            ).show();
        }
        else {
            // Unlike the game search, this map carries no manufacturer, only appuid, search_index
            // and title.
            Map params = new HashMap();
            params.put("appuid", AppPrefs.getOrCreateUserId(AlertRegpurchaseSearch.this));
            params.put("search_index", searchIndex);
            params.put("title", title);
            searcher.search(params);
        }
    }

    // Navigating up hands the added items back to the caller
    @Override
    public boolean onSupportNavigateUp() {
        // The searcher's purchases are put into the result under "addedList". finish() runs
        // directly here, so returning false does not keep the activity open.
        Intent data = new Intent();
        data.putExtra("addedList", searcher.getPurchases());
        setResult(Activity.RESULT_OK, data);
        finish();
        return false;
    }

}
