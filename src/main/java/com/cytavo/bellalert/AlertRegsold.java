/*
 * An activity that lists items for one alert, whose id comes from the "alert_id" intent extra. The
 * toolbar, drawer, list view, request queue and analytics are inherited from BaseDrawerActivity.
 * The adapter wraps the items list and is filled by an AlertItemLoader. Tapping an image in a row
 * ends in onImageClick, which shows the image in an ImageViewerDialog.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import app.ui.AlertItemLoader;
import app.ui.ImageViewerDialog;

import java.util.ArrayList;

public class AlertRegsold extends BaseDrawerActivity implements LandingItemLayout.ImageViewerCallbacks {
    private Context context;

    /**
     * Backing list shared with the adapter, and through it with the loader that fills it.
     */
    private ArrayList items = new ArrayList();
    private AlertRegsoldAdapter landingAdapter;
    private AlertItemLoader itemLoader;

    // 画像クリック時コールバック
    @Override
    public void onImageClick(String url){
        FragmentManager manager = this.getFragmentManager();
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(url);
        dialog.show(manager, "imageDialog");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_regsold);
        context = this;

        // A missing extra leaves this null, and the null is passed straight to the loader.
        final String alertId = (String)getIntent().getSerializableExtra("alert_id");

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitle("発売一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        headerLayout = (LinearLayout) findViewById(R.id.hidingHeader);

        landingAdapter = new AlertRegsoldAdapter(this, R.layout.landing_item, items, requestQueue);
        landingAdapter.setRegsold(this);
        listView = (ObservableListView)findViewById(R.id.ListView);
        listView.setAdapter(landingAdapter);
        listView.setScrollViewCallbacks(this);

        itemLoader = new AlertItemLoader(this, requestQueue, landingAdapter);
        Handler handler = new Handler();
        // Posting the fetch lets it run on the main looper after onCreate has returned and the
        // list is attached. The "1" and the two empty strings are passed as they are.
        handler.post(new Runnable(){
            @Override
            public void run(){
                itemLoader.fetchItems(alertId, "1", "", "");
            }
        });

        adjustLayoutMargins();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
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
    protected void onResume(){
        super.onResume();

        analytics.setCurrentScreen(this, "アラート:発売一覧", null);
        // Restarts the inherited request queue on every resume, after recording the screen name.
        requestQueue.start();
    }


}
