/*
 * Lists the movies for one opening month, taken from the "year_month" extra. MonthlyListLoader
 * fills the shared adapter through the request queue. Tapping a title opens MovieLanding, and rows
 * with the id "header" are ignored. onAddClick opens AddPanel for a result with request code 112.
 * When that result comes back as OK, onActivityResult marks the returned master id as done in the
 * adapter.
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import app.ui.AddPanelParam;
import app.ui.MonthlyListLoader;
import app.ui.MovieTitleItem;
import app.ui.TitleListAdapter;

public class MovieOpendateTitleList extends BaseDrawerActivity implements MovieTitleListCellLayout.ItemActionListener {
    private String yearMonth;
    private ArrayList items = new ArrayList();
    private TitleListAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the AddPanel launch in onAddClick, which uses request code 112, and
        // only with RESULT_OK, are handled here.
        if (requestCode == 112 && resultCode == RESULT_OK){
            Bundle extras = data.getExtras();
            if (extras != null) {
                String masterId = extras.getString("masterId");
                // The masterId string returned by AddPanel is passed to the adapter so it can mark
                // that item as done.
                adapter.markItemDone(masterId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.movie_opendate_title_list);
        yearMonth = (String) getIntent().getSerializableExtra("year_month");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("公開月別:" + yearMonth);
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new TitleListAdapter(this, R.layout.movie_titlelist_item, items);
        adapter.setTitleList(this);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                MovieTitleItem item = (MovieTitleItem) adapter.getItem(position);
                // Rows with no item or with the id "header" do not open anything; any other row
                // opens MovieLanding with its id and title.
                if (item == null || item.id.equals("header")) return;
                Intent intent = new Intent(MovieOpendateTitleList.this, MovieLanding.class);
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);
        final MonthlyListLoader loader = new MonthlyListLoader(this, requestQueue, adapter);
        // The load is posted to the main looper, so it starts only after onCreate returns and the
        // list has its adapter and callbacks.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loader.load(yearMonth);
            }
        });
        adjustLayoutMargins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "映画:公開月別:" + yearMonth, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddClick(AddPanelParam param) {
        // AddPanel gets the row's parameters with kindleEnable set to "0", and request code 112
        // ties its result to onActivityResult above.
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param", param);
        intent.putExtra("kindleEnable", "0");
        startActivityForResult(intent, 112);
    }
}
