/*
 * Lists the titles of one label, whose id and name arrive as intent extras from RanobeLabelList,
 * loading them through LabelTitleLoader into BookTitleAdapter. Tapping a row opens RanobeLanding
 * for that title. As an AddPanelCallback it opens AddPanel with request code 110, and a successful
 * result marks the returned masterId as done in the adapter.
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
import app.ui.BookTitleAdapter;
import app.ui.BookTitleItem;
import app.ui.LabelTitleLoader;

public class RanobeLabelTitleList extends BaseDrawerActivity implements BookTitleListCellLayout.AddPanelCallback {
    private ArrayList items = new ArrayList();
    private BookTitleAdapter adapter;
    private String labelTitle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // 110 pairs with startActivityForResult in onAddPanelRequested; a result other than
            // RESULT_OK or an intent without extras leaves the adapter unchanged.
            case 110:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String masterId = bundle.getString("masterId");
                        adapter.markItemDone(masterId);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranobe_label_titlelist);

        Intent intent = getIntent();
        // Read with getSerializableExtra and cast to String, matching the String extras
        // RanobeLabelList puts; labelId is final because the posted runnable below captures it.
        final String labelId = (String)intent.getSerializableExtra("label_id");
        labelTitle = (String)intent.getSerializableExtra("label_title");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(labelTitle);
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new BookTitleAdapter(this, R.layout.book_titlelist_item, items);
        adapter.setTitleList(this);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                BookTitleItem item = (BookTitleItem) adapter.getItem(position);
                // Row taps pass the book's id and title to RanobeLanding under the keys id and
                // title.
                Intent intent = new Intent(RanobeLabelTitleList.this, RanobeLanding.class);
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        final LabelTitleLoader loader = new LabelTitleLoader(this, requestQueue, adapter);
        // Posted the same way as in RanobeLabelList, so loadTitles runs after onCreate returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.loadTitles(labelId);
            }
        });

        adjustLayoutMargins();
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
    public void onAddPanelRequested(AddPanelParam param) {
        // The panel gets the caller's parameter and a kindleEnable value of "1"; its result
        // returns to onActivityResult under code 110. appContext is inherited.
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param", param);
        intent.putExtra("kindleEnable","1");
        startActivityForResult(intent, 110);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name joins a fixed prefix with the label title from the intent, so each label
        // reports as its own screen; a missing title yields the prefix followed by "null".
        analytics.setCurrentScreen(this, "ノベル:" + labelTitle, null);
    }
}
