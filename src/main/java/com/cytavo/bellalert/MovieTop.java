/*
 * Movie home screen: it starts BaseService, sets up the toolbar and drawer, and wires three
 * buttons that open the title list, the release-date month list and the movie ranking. Each button
 * disables itself for a second before starting its screen. The date list button passes the server
 * date from a ServerDate that onResume recreates each time, so the provider exists before any
 * button can be tapped.
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseService;
import app.ui.RequestQueues;
import app.ui.ServerDate;

public class MovieTop extends BaseDrawerActivity {
    private ServerDate dateProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_top);

        // Starts the background service each time this screen is created; startService on a
        // running service only delivers a new start request.
        Intent i= new Intent(this, BaseService.class);
        startService(i);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("映画");
        setSupportActionBar(toolbar);
        setupDrawer();

        Button btn = (Button) findViewById(R.id.movieTitleListBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableTemporarily(1000, v);  // 多重起動抑止
                Intent intent = new Intent(MovieTop.this, MovieTitleList.class);
                startActivity(intent);
            }
        });

        btn = (Button) findViewById(R.id.movieDateListBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableTemporarily(1000, v);  // 多重起動抑止
                Intent intent = new Intent(MovieTop.this, MovieOpendateMonthList.class);
                // dateProvider is set in onResume, which runs before the user can tap this button.
                intent.putExtra("date", dateProvider.getServerDate());
                startActivity(intent);
            }
        });

        btn = (Button) findViewById(R.id.movieRankingBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableTemporarily(1000, v);  // 多重起動抑止
                Intent intent = new Intent(MovieTop.this, RankingMain.class);
                // RankingMain is told which category to rank through the "category" extra.
                intent.putExtra("category", "movie");
                startActivity(intent);
            }
        });

        updateBannerHeight();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                // The toolbar's home button closes this screen.
                case android.R.id.home:
                    finish();
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "映画トップ", null);

        com.android.volley.RequestQueue requestQueue = RequestQueues.getRequestQueue(this);
        // A new ServerDate is built on each resume from the shared Volley request queue.
        dateProvider = new ServerDate(requestQueue);
    }
}
