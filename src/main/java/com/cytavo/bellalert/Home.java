package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.RemoteConfigLoader;

/**
 * The main screen that MainActivity and the tab bar open, with the right-side drawer menu.
 */
public class Home extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        setupDrawer();

        scrollView = findViewById(R.id.ScrollView);
        scrollView.setScrollViewCallbacks(this);

        // The interstitial limits come from the server's remote configuration.
        new RemoteConfigLoader(requestQueue, this);
        adjustLayoutMargins();
    }
}
