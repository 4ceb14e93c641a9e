package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import app.ui.AddPanelParam;
import app.ui.AuthorPage;
import app.ui.ImageViewerDialog;
import model.ResultItem;
import model.SearchParam;

/**
 * One author's page (extras id, name, kana, category): the author's alert row, the author's comic
 * and novel series, then a tab between the author's releases and news. AuthorPage does the loading;
 * this screen shows its rows through SearchResultAdapter and answers the rows' callbacks.
 */
public class AuthorTitleList extends BaseDrawerActivity implements PropertyChangeListener,
        AuthorTitleListTabCellLayout.TabSelectionListener,
        ResultCellComicLanding.ComicAlertPanelListener,
        ResultCellRanobeLanding.RanobeAlertPanelListener,
        ResultCellLayoutAddAuthor.ReminderListener,
        ResultCellLayoutAddAuthor.AlertPanelListener,
        NewsListItemCellLayout.ImageViewerCallback,
        AuthorTitleListCellLayout.ImageViewerListener,
        AuthorTitleListCellLayout.BuyListener {

    private ArrayList items = new ArrayList();
    private SearchResultAdapter adapter;
    private AuthorPage page;
    private String authorId;
    private String category;
    private String tab = "item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_title_list);

        authorId = getIntent().getStringExtra("id");
        final String name = getIntent().getStringExtra("name");
        final String kana = getIntent().getStringExtra("kana");
        category = getIntent().getStringExtra("category");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(name);
        toolbar.setBackgroundColor(getResources().getColor(category.equals("comic") ? R.color.baColorComic : R.color.baColorRanobe));
        setSupportActionBar(toolbar);
        setupDrawer();

        // Position 0 is the adapter's spacer row.
        items.add(new ResultItem());
        adapter = new SearchResultAdapter(this, R.layout.section_header, items);
        adapter.setAuthorTitleList(this);
        adapter.setTabKey(tab);
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResultItem item = (ResultItem) adapter.getItem(position);
                Intent intent = new Intent(AuthorTitleList.this, item.type.equals("comic") ? ComicLanding.class : RanobeLanding.class);
                intent.putExtra("id", item.id);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);

        page = new AuthorPage(this, requestQueue);
        page.addListener(this);
        page.setCondition(adapter);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Without a kana (from a search result) the author's name data is loaded first.
                if (kana == null) {
                    page.loadAuthor(authorId);
                } else {
                    search(name, kana, category);
                }
            }
        });

        adjustLayoutMargins();
    }

    private void search(String name, String kana, String textType) {
        SearchParam cond = new SearchParam();
        cond.searchIndex = "Books";
        cond.author = name;
        cond.safeSearch = "0";
        page.loadSearch(cond, authorId, kana, textType);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("authorLoaded")) {
            search(page.authorName, page.authorKana, page.authorType);
        } else if (event.getPropertyName().equals("headerLoaded") || event.getPropertyName().equals("itemLoaded")) {
            showRows();
        }
    }

    private void showRows() {
        items.clear();
        items.add(new ResultItem());
        items.addAll(tab.equals("news") ? page.getNewsItems() : page.getBookItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTabSelected(String tab) {
        this.tab = tab;
        adapter.setTabKey(tab);
        showRows();
    }

    // 110 comic, 111 novel, 113 author: onActivityResult marks the row by the same code.
    @Override
    public void onAddRequested(AddPanelParam param, String kind) {
        Intent intent = new Intent(appContext, AddPanel.class);
        intent.putExtra("param", param);
        intent.putExtra("kindleEnable", "1");
        startActivityForResult(intent, kind.equals("comic") ? 110 : kind.equals("ranobe") ? 111 : 113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        String masterId = data.getExtras().getString("masterId");
        if (requestCode == 110) {
            adapter.markComicDone(masterId);
        } else if (requestCode == 111) {
            adapter.markRanobeDone(masterId);
        } else if (requestCode == 113) {
            adapter.setAddAuthorStatus(masterId, "Books");
        }
    }

    @Override
    public void onReminderRequested(String reminderId) {
        Intent intent = new Intent(this, SettingAlertEdit.class);
        intent.putExtra("alert_id", reminderId);
        startActivity(intent);
    }

    @Override
    public void onImageClick(String url) {
        ImageViewerDialog.newInstance(url).show(getFragmentManager(), "imageDialog");
    }

    @Override
    public void onPurchaseChoice(final int position, String asin) {
        PurchaseChoiceDialog.show(this, requestQueue, asin, "Books", new PurchaseChoiceDialog.ChoiceListener() {
            @Override
            public void onPurchaseRecorded(String purchaseType) {
                ((ResultItem) adapter.getItem(position)).purchaseStatus = purchaseType;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "著者:作品一覧", null);
    }
}
