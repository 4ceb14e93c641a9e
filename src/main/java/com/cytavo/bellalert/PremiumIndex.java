/*
 * Shows the premium top page in a WebView, loading it with a POST that carries the user id, and
 * routes every link tap through handleUrl. Links mentioning card or email open PremiumSelectMethod
 * with that word as the wizardStatus extra, contract and legal links open fixed server pages
 * through ACTION_VIEW, and any other URL loads in the same WebView.
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import app.ui.AppPrefs;

public class PremiumIndex extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.premium_index);

        //ツールバー初期化
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアムサービス");
        setSupportActionBar(toolbar);
        setupDrawer();

        //URL
        String url = AppPrefs.getBaseUrl() + "/appapi_premium/index/";

        //WebView設定
        webView = (ObservableWebView) findViewById(R.id.webView);
        // The activity itself is registered as the receiver of the scroll callbacks.
        webView.setScrollViewCallbacks(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both overloads are overridden because newer API levels call the WebResourceRequest
        // version and older ones the String version; both give the same routing.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                return handleUrl(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });

        //ユーザIDをパラメータにセット
        String postParams = "appuid=" + AppPrefs.getOrCreateUserId(this);

        //WebView実行
        webView.postUrl(url, postParams.getBytes());

        //下余白をなくす
        if (webView != null) {
            // Only the bottom margin is set to 0; the other three are kept.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
            webView.setLayoutParams(mlp);
        }

        tabBar = findViewById(R.id.tabbar);
    }

    /**
     * Checks are substring matches on the whole URL, in the order card, email, contract, legal; a
     * URL containing both card and email becomes type card, and a match inside a query string
     * counts too. Every branch returns true, so the WebView never follows a link on its own; the
     * last branch loads it with loadUrl, a GET sent without the appuid POST body.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url.contains("card") || url.contains("email")) {
            // The empty default is always replaced, because the outer condition ensures card or
            // email is present.
            String type = "";

            if (url.contains("card")) {
                type = "card";
            } else if (url.contains("email")) {
                type = "email";
            }

            Intent intent = new Intent(this, PremiumSelectMethod.class);
            intent.putExtra("wizardStatus", type);
            startActivity(intent);
            return true;
        } else if (url.contains("contract")) {
            Uri uri = Uri.parse(AppPrefs.getBaseUrl() + "/premium/contract/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } else if (url.contains("legal")) {
            Uri uri = Uri.parse(AppPrefs.getBaseUrl() + "/premium/legal/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Returns true without calling super or inflating any menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            // アプリアイコンをクリックしたときの処理を記述
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is reported to analytics on every resume, not only the first.
        super.onResume();

        // GA
        analytics.setCurrentScreen(this, "プレミアム トップ", null);
    }
}
