package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.BookTitleAdapter3;
import app.ui.BookTitleItem;

/**
 * Title list for a single comic magazine. It opens the add panel for an item and marks that item
 * done when the panel returns OK.
 */
public class ComicMagazineTitleList extends BaseDrawerActivity implements BookTitleListCellLayout.AddPanelCallback {
    private ArrayList items = new ArrayList();
    private BookTitleAdapter3 adapter;
    private String magazineTitle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 110 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                adapter.markDone(bundle.getString("masterId"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comic_magazine_titlelist);

        final String magazineId = getIntent().getStringExtra("magazine_id");
        magazineTitle = getIntent().getStringExtra("magazine_title");
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(magazineTitle);
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new BookTitleAdapter3(this, R.layout.book_titlelist_item, items);
        adapter.setTitleList(this);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                BookTitleItem item = (BookTitleItem) adapter.getItem(position);
                Intent intent = new Intent(ComicMagazineTitleList.this, ComicLanding.class);
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadTitles(magazineId);
            }
        });

        adjustLayoutMargins();
    }

    /**
     * Loads the magazine's titles: a blank spacer item first, then one BookTitleItem per element.
     */
    private void loadTitles(String magazineId) {
        String url = AppPrefs.getBaseUrl() + "/appapi_magazine/titles/" + magazineId + "/";
        final ProgressDialog d = new ProgressDialog(this);
        d.setMessage("Loading...");
        d.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(this));
        Request r = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                if (d.isShowing()) d.dismiss();
                try {
                    ArrayList titles = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        if (i == 0) titles.add(new BookTitleItem());
                        JSONObject el = array.getJSONObject(i);
                        BookTitleItem o = new BookTitleItem();
                        o.id = el.getString("id");
                        o.name = el.getString("name");
                        o.title = el.getString("title");
                        o.author = el.getString("author");
                        o.publisher = el.getString("publisher");
                        o.browseNode = el.getString("browsenode");
                        o.closed = el.getString("closed");
                        o.status = el.getString("status");
                        o.booksReminderId = el.getString("books_reminder_id");
                        o.kindleReminderId = el.getString("kindle_reminder_id");
                        titles.add(o);
                    }
                    adapter.addAll(titles);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ComicMagazineTitleList.this, "通信データエラー", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (d.isShowing()) d.dismiss();
                Toast.makeText(ComicMagazineTitleList.this, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });
        r.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        requestQueue.add(r);
    }

    @Override
    public void onAddPanelRequested(AddPanelParam param) {
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param", param);
        intent.putExtra("kindleEnable", "1");
        startActivityForResult(intent, 110);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "コミック:" + magazineTitle, null);
    }
}
