/*
 * Shows the list of labels, fills it through RanobeLabelLoader and opens a label's title list when
 * a row is tapped. The labels list is handed to RanobeLabelAdapter at creation, and the loader is
 * given that adapter; two menu actions re-sort the adapter by title. toolbar, listView,
 * requestQueue and analytics are inherited from BaseDrawerActivity.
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
import java.util.Comparator;

import app.ui.LabelItem;
import app.ui.RanobeLabelAdapter;
import app.ui.RanobeLabelLoader;

public class RanobeLabelList extends BaseDrawerActivity {
    /**
     * Backing list shared with the adapter; it starts empty.
     */
    private ArrayList labels = new ArrayList();
    private RanobeLabelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranobe_label_list);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("レーベル一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new RanobeLabelAdapter(this, R.layout.ranobe_label_list_item, labels);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                LabelItem item = (LabelItem) adapter.getItem(position);
                // label_id and label_title are the keys RanobeLabelTitleList reads to load and
                // title its list, so renaming one side breaks the other.
                Intent intent = new Intent(RanobeLabelList.this, RanobeLabelTitleList.class);
                intent.putExtra("label_id", item.id);
                intent.putExtra("label_title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        // Loading is posted to a Handler created on this thread, so loadLabels runs on a later
        // pass of its message queue, after onCreate has returned and the list is attached.
        final RanobeLabelLoader loader = new RanobeLabelLoader(this, requestQueue, adapter);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.loadLabels();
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
        // Items are added without ids; onOptionsItemSelected recognises them by these exact
        // titles, so a title change must be made in both places.
        MenuItem descendingOrderItem = menu.add("降順");
        descendingOrderItem.setIcon(android.R.drawable.arrow_down_float);
        descendingOrderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem ascendingOrderItem = menu.add("昇順");
        ascendingOrderItem.setIcon(android.R.drawable.arrow_up_float);
        ascendingOrderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Case-insensitive comparison of titles; a null title or an element that is not a LabelItem
     * would throw.
     */
    public static Comparator ascendingTitleOrder = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            return compareAscending((LabelItem) obj1, (LabelItem) obj2);
        }

        public int compareAscending(LabelItem item1, LabelItem item2) {
            return item1.title.compareToIgnoreCase(item2.title);
        }
    };

    public static Comparator descendingTitleOrder = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            return compareDescending((LabelItem) obj1, (LabelItem) obj2);
        }

        // Arguments are swapped relative to the ascending comparator, giving reverse
        // case-insensitive order, for example "b" before "A".
        public int compareDescending(LabelItem item1, LabelItem item2) {
            String title1 = item1.title;
            String title2 = item2.title;
            return title2.compareToIgnoreCase(title1);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().equals("昇順")) {
            adapter.sort(ascendingTitleOrder);
            return true;
        }
        if (item.getTitle().equals("降順")) {
            adapter.sort(descendingTitleOrder);
            return true;
        }

        // Any other item goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "レーベル一覧", null);
    }
}
