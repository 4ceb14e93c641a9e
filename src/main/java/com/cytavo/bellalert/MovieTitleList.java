/*
 * Shows a scrollable list of movie titles inside the drawer screen and sends three user actions
 * elsewhere. A TitleListLoader fills the adapter after onCreate returns. Tapping a row opens
 * MovieLanding, and a row's add button calls back into onAddClick to open AddPanel. A submitted
 * search query opens SearchResult. AddPanel's result comes back through onActivityResult under
 * request code 112 and tells the adapter which title is now done.
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import app.ui.MovieTitleItem;
import app.ui.TitleListAdapter2;
import app.ui.TitleListLoader;
import model.SearchParam;

/**
 * Implements ItemActionListener so each row cell can hand its add-button click to this activity.
 */
public class MovieTitleList extends BaseDrawerActivity implements SearchView.OnQueryTextListener, MovieTitleListCellLayout.ItemActionListener {
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Backing list handed to the adapter in onCreate; this class does not modify it afterwards.
     */
    private ArrayList movieTitles = new ArrayList();
    private TitleListAdapter2 adapter;


    // アラートパネルを開く
    @Override
    public void onAddClick(app.ui.AddPanelParam param) {
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param", param);
        intent.putExtra("kindleEnable", "0");
        // Request code 112 must match the check in onActivityResult, or the returned masterId is
        // ignored.
        startActivityForResult(intent, 112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful return from the AddPanel request counts; a cancel or any other request
        // code leaves the list unchanged.
        if ((requestCode == 112) && (resultCode == RESULT_OK)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String masterId = extras.getString("masterId");
                // Reads the "masterId" extra from AddPanel's result; the adapter uses it to mark
                // that title as done.
                adapter.markDone(masterId);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_titlelist);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("タイトル一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new TitleListAdapter2(this, R.layout.movie_titlelist_item, movieTitles);
        adapter.setOwner(this);
        listView = ((ObservableListView) findViewById(R.id.ListView));
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position maps directly to the adapter index because this list adds no header
                // view.
                MovieTitleItem item = (MovieTitleItem) adapter.getItem(position);
                Intent intent = new Intent(MovieTitleList.this, MovieLanding.class);
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        // Declared final so the posted Runnable can capture it; the loader gets the base class
        // request queue and the adapter to fill.
        final TitleListLoader loader = new TitleListLoader(this, requestQueue, adapter);

        // 描画（UIスレッド）が済んでから読み込みを実行
        (new Handler()).post(new Runnable() {
            public void run() {
                loader.load();
            }
        });

        adjustLayoutMargins();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // The search field becomes this item's action view at the end of this method and takes the
        // icon's place.
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(Html.fromHtml("<font color = #d9d9d9>タイトルを検索</font>"));

        // The query text field has no public id, so it is looked up by resource name at runtime to
        // recolor its text white.
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        //Getting the 'search_src_text' TextView
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);

        searchMenuItem.setActionView(searchView);

        // The base menu items are added after the search item, so with equal order search comes
        // first.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone triggers nothing; only a submitted query starts a search.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();        // ソフトキーボードを下げるには
        // An empty query is ignored, so a blank submit opens no search screen.
        if (!query.equals("")){
            // Builds a fixed movie search: DVD index, the given browse node, page "1", the query
            // as title and every other field empty.
            SearchParam param = new SearchParam();
            param.searchIndex = "DVD";
            param.browseNode = "562002";
            param.title = query;
            param.artist = "";
            param.manufacturer = "";
            param.director = "";
            param.publisher = "";
            param.itemPage = "1";
            Intent intent = new Intent(this, SearchResult.class);
            // The intent is started through appContext rather than this activity, and starting an
            // activity from a non-activity context requires the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("param", param);
            appContext.startActivity(intent);
        }
        // Returning false leaves the SearchView to run its default handling after this listener.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics on every resume, not only on first creation.
        analytics.setCurrentScreen(this, "映画:タイトル一覧", null);
    }
}
