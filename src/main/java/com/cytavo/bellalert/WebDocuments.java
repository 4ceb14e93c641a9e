/*
 * Shows one web page in a scroll-observing WebView under a toolbar whose only action is back. The
 * page address arrives as the intent extra "url", is loaded in onCreate and is checked again in
 * onResume to choose the analytics screen name.
 */
package com.cytavo.bellalert;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

public class WebDocuments extends ToolbarScrollActivity {
    private String url;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_document);

        // 遷移元からデータを取得
        url = (String) getIntent().getSerializableExtra("url");

        // ツールバーの作成
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        // web画面を初期化
        webView = (ObservableWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient whose override defers to the default makes followed links load
        // inside this WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Page scroll events go to this activity's callbacks, inherited from
        // ToolbarScrollActivity.
        webView.setScrollViewCallbacks(this);
        webView.loadUrl(url);
        adjustLayoutMargins();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no items besides the up
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Substrings are tested in order, so a help address is matched first;
        // ".../appapi_contract/x" is logged as the terms screen, and any other address as
        // "WebView".
        if(url.contains("/appapi_search/help/")){
            analytics.setCurrentScreen(this,"検索ヘルプ",null);
        } else if(url.contains("/appapi_contract/")){
            //利用規約もここを通っている
            analytics.setCurrentScreen(this,"利用規約",null);
        } else {
            analytics.setCurrentScreen(this,"WebView",null);
        }
    }
}
