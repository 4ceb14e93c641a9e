package com.cytavo.bellalert;

import android.content.Intent;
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

import app.ui.ComicMagazineAdapter;
import app.ui.MagazineItem;
import app.ui.MagazineListLoader;

/**
 * Screen listing comic magazines. Tapping a magazine opens its title list, and the menu re-sorts
 * the list by title.
 */
public class ComicMagazineList extends BaseDrawerActivity {
    private ArrayList magazines = new ArrayList();
    private ComicMagazineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comic_magazinelist);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("雑誌一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new ComicMagazineAdapter(this, R.layout.comic_magazinelist_item, magazines);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MagazineItem item = (MagazineItem) adapter.getItem(position);
                Intent intent = new Intent(ComicMagazineList.this, ComicMagazineTitleList.class);
                intent.putExtra("magazine_id", item.id);
                intent.putExtra("magazine_title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        final MagazineListLoader loader = new MagazineListLoader(this, requestQueue, adapter);
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.load();
            }
        });

        adjustLayoutMargins();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
     * Ascending order by the magazine's sort key (its kana reading).
     */
    public static Comparator ascendingTitleOrder = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            return ((MagazineItem) obj1).sortKey.compareToIgnoreCase(((MagazineItem) obj2).sortKey);
        }
    };

    public static Comparator descendingTitleOrder = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            return ((MagazineItem) obj2).sortKey.compareToIgnoreCase(((MagazineItem) obj1).sortKey);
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "コミック:雑誌一覧", null);
    }
}
