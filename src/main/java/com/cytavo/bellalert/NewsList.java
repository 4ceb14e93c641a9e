/*
 * News list screen inside the drawer: a non-clickable header, the news rows and a read-more
 * footer. NewsListLoader fills the adapter after onCreate returns. Row taps and the footer's
 * read-more both open a URL, either in the in-app InternalWeb screen or in an external viewer
 * depending on the web target preference. onImageClick, the ImageViewerCallback entry, shows a
 * picture in ImageViewerDialog.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import app.ui.AppPrefs;
import app.ui.ImageViewerDialog;
import app.ui.NewsListLoader;
import model.NewsItem;

public class NewsList extends BaseDrawerActivity implements NewsListFooterCellLayout.ReadMoreListener, NewsListItemCellLayout.ImageViewerCallback {
    private ArrayList newsItems = new ArrayList();
    private NewsAdapter newsAdapter;

    // 画像クリック時の動作
    @Override
    public void onImageClick(String imageUrl) {
        // The dialog is shown through the platform FragmentManager under the tag "imageDialog".
        FragmentManager fm = getFragmentManager();
        ImageViewerDialog dialog = ImageViewerDialog.newInstance(imageUrl);
        dialog.show(fm, "imageDialog");
    }

    @Override
    public void onReadMore() {
        // 「もっと見る」をクリックした時
        String webTarget = AppPrefs.getWebTarget(this);
        // Read-more opens the news path built from the base URL, not a specific item.
        String url = AppPrefs.getBaseUrl() + "/news/";

        // Any web target other than "internal" hands the URL to whatever app handles ACTION_VIEW.
        if (webTarget.equals("internal")) {
            Intent intent = new Intent(this, InternalWeb.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("ニュース");
        setSupportActionBar(toolbar);
        setupDrawer();

        newsAdapter = new NewsAdapter(this, R.layout.news_list_item, newsItems);

        // リストビューの設定
        listView = ((ObservableListView) findViewById(R.id.ListView));

        // ヘッダ
        NewsListHeaderCellLayout newsListHeaderCellLayout = (NewsListHeaderCellLayout) getLayoutInflater().inflate(R.layout.news_list_header, null);
        // Header and footer are added before setAdapter, which older platform versions require,
        // and are not selectable, so item clicks arrive only for news rows.
        listView.addHeaderView(newsListHeaderCellLayout, null, false);

        // フッタ
        NewsListFooterCellLayout footerCellLayout = (NewsListFooterCellLayout) getLayoutInflater().inflate(R.layout.news_list_footer, null);
        // The footer reports its read-more clicks back to this activity's onReadMore.
        footerCellLayout.bindListener(this);
        listView.addFooterView(footerCellLayout, null ,false);

        // アダプタを設定
        listView.setAdapter(newsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The header takes list position 0, so the row at position 1 is adapter item 0;
                // hence position - 1.
                NewsItem item = (NewsItem) newsAdapter.getItem(position - 1);
                if (item != null) {
                    String webTarget = AppPrefs.getWebTarget(NewsList.this);
                    if (webTarget.equals("internal")) {
                        Intent intent = new Intent(NewsList.this, InternalWeb.class);
                        intent.putExtra("url", item.url);
                        startActivity(intent);
                    } else {
                        Uri webpage = Uri.parse(item.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setScrollViewCallbacks(this);

        // 描画（UIスレッド）が済んでから読み込みを実行
        final NewsListLoader loader = new NewsListLoader(this, requestQueue, newsAdapter);
        (new Handler()).post(new Runnable() {
            public void run() {
                loader.load();
            }
        });

        adjustLayoutMargins();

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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen name to analytics on every resume.
        analytics.setCurrentScreen(this, "コミック:ニュース一覧", null);
    }
}
