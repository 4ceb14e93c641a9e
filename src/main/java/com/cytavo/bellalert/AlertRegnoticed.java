package com.cytavo.bellalert;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import app.ui.RegnoticedAdapter;
import app.ui.RegnoticedLoader;

import java.util.ArrayList;

/**
 * Lists the notices sent for one alert (extra "alert_id"), each with its store buttons.
 */
public class AlertRegnoticed extends BaseDrawerActivity {

    private ArrayList items = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_regnoticed);

        final String alertId = getIntent().getStringExtra("alert_id");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("通知一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        RegnoticedAdapter adapter = new RegnoticedAdapter(this, R.layout.alert_regnoticed_item, items, requestQueue);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);

        final RegnoticedLoader loader = new RegnoticedLoader(this, requestQueue, adapter);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loader.loadRegnoticedItems(alertId);
            }
        });

        adjustLayoutMargins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "アラート:通知一覧", null);
        requestQueue.start();
    }
}
