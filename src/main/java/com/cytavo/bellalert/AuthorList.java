/*
 * Lists authors for one initial and category, both taken from intent extras. The toolbar is
 * colored by category. Tapping a row opens AuthorTitleList for that author. Each cell's add button
 * reaches onAddPanel, which starts AddPanel for a result; on success the returned masterId is
 * marked done in the adapter. A search box in the action bar opens SearchResult, using the query
 * as the author.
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

import model.SearchParam;
import app.ui.AddPanelParam;
import app.ui.Author;
import app.ui.AuthorListAdapter;
import app.ui.AuthorLoader;

import java.util.ArrayList;

public class AuthorList extends BaseDrawerActivity
        implements SearchView.OnQueryTextListener, AuthorListCellLayout.AddPanelListener {
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Must not be null: the switch in onCreate and the equals call in onResume would throw a
     * NullPointerException on a null string.
     */
    private String category;
    private String initial;

    private ArrayList items = new ArrayList();
    private AuthorListAdapter authorAdapter;
    private AuthorLoader authorLoader;

    @Override
    public void onAddPanel(AddPanelParam params){
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param",params);
        intent.putExtra("kindleEnable","1");
        // Request code 113 is the one onActivityResult matches to mark the author done.
        startActivityForResult(intent,113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, and any non-OK result such as a cancel, is ignored.
        if(requestCode == 113 && resultCode == RESULT_OK){
            final Bundle extras = data.getExtras();
            if(extras != null) {
                String masterId = extras.getString("masterId");
                authorAdapter.markDone(masterId);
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

        setContentView(R.layout.author_list);
        category = (String)getIntent().getSerializableExtra("category");
        initial = (String)getIntent().getSerializableExtra("initial");

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitle("著者：" + initial);
        toolbar.setTitleTextColor(getResources().getColor(R.color.baColorWhite));
        // Only "comic" and "novel" change the background; any other value keeps the layout's
        // default color.
        switch (category){
            case "comic":
                toolbar.setBackgroundColor(getResources().getColor(R.color.baColorComic));
                break;
            case "novel":
                toolbar.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
                break;
            default:
        }
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        setupDrawer();

        authorAdapter = new AuthorListAdapter(this, R.layout.author_list_item, items);
        authorAdapter.setAuthorList(this);
        listView = (ObservableListView)findViewById(R.id.ListView);
        listView.setAdapter(authorAdapter);
        // Passes the author's id, name and kana, plus this screen's category, to the title list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView parent, View view, int position, long id){
                Author author = (Author)authorAdapter.getItem(position);

                Intent intent = new Intent(AuthorList.this, AuthorTitleList.class);
                intent.putExtra("id", author.id);
                intent.putExtra("name", author.name);
                intent.putExtra("kana", author.kana);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        authorLoader = new AuthorLoader(this, requestQueue, authorAdapter);
        Handler handler = new Handler();
        // Posted so that loading starts after onCreate returns and the adapter is attached.
        handler.post(new Runnable(){
            @Override
            public void run(){
                authorLoader.loadAuthors(initial, category);
            }
        });

        adjustLayoutMargins();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Add search view to action bar
        searchMenuItem = menu.add("Search");
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // A SearchView built in code becomes the menu item's action view, with this activity as
        // its query listener.
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(Html.fromHtml("<font color = #d9d9d9>著者を検索</font>"));
        // Finds the SearchView's inner text field by its platform id name so that typed text can
        // be drawn in white.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = (TextView)searchView.findViewById(searchTextId);
        searchText.setTextColor(Color.WHITE);
        searchMenuItem.setActionView(searchView);

        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onQueryTextChange(String newText){
        // Typing does nothing; a search happens only on submit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query){
        // Drops focus from the search field before handling the query.
        searchView.clearFocus();

        // Empty queries are ignored. Searches use the Books index with a fixed browse node, the
        // query as author, and start at page 1.
        if(!query.equals("")){
            SearchParam params = new SearchParam();
            params.searchIndex = "Books";
            params.browseNode = "465610";
            params.title = "";
            params.author = query;
            params.itemPage = "1";

            Intent intent = new Intent(this, SearchResult.class);
            // Needed because the activity is started through appContext rather than this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("param", params);
            appContext.startActivity(intent);
        }
        // Returning false also lets the SearchView carry out its default submit action.
        return false;
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Any category other than "comic" is recorded under the novel label, so "novel" gives ノベル.
        String genre = category.equals("comic") ? "コミック" : "ノベル";
        analytics.setCurrentScreen(this, genre + ":著者一覧:" + initial, null);
    }
}
