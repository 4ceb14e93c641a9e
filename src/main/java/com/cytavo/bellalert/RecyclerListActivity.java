/*
 * Base for activities that show a vertical RecyclerView with row dividers and that hide or show
 * the header as the list scrolls. Subclasses must assign recyclerView before calling
 * setupRecyclerView. adjustLayoutMargins overrides the inherited version: it loads the banner ad,
 * then gives the list, an optional WebView and the tab bar the same bottom margin, bottomMarginPx.
 */
package com.cytavo.bellalert;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerListActivity extends BaseDrawerActivity {

    protected RecyclerView recyclerView;

    /**
     * recyclerView must already be set by the subclass, since every step here dereferences it.
     */
    protected void setupRecyclerView(RecyclerView.Adapter adapter) {
        // 各行の区切り線を追加
        androidx.recyclerview.widget.DividerItemDecoration divider = new androidx.recyclerview.widget.DividerItemDecoration(this, LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(divider);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling toward the top (dy < 0) brings the header back, and scrolling down
                // hides it, with each change made only when the header is in the opposite state;
                // dy of 0 changes nothing.
                if (dy < 0) {
                    if (isHeaderHidden()) {
                        showHeader();
                    }
                } else if (dy > 0) {
                    if (isHeaderShown()) {
                        hideHeader();
                    }
                }

                super.onScrolled(recyclerView, dx, dy);

                boolean isTop = !recyclerView.canScrollVertically(-1);
                boolean isBottom = !recyclerView.canScrollVertically(1);
            }
        });
    }

    // layoutのフッタ余白を調整
    @Override
    protected void adjustLayoutMargins() {
        // Also stores the tab bar in the inherited tabBar field, which the last block below reads.
        tabBar = findViewById(R.id.tabbar);
        RecyclerView listView = findViewById(R.id.ListView);
        LinearLayout layout = findViewById(R.id.linearLayout2);
        WebView webView = (WebView) findViewById(R.id.webView);

        loadBannerAd();

        // Each view is optional: the margin is set only on views found in the current layout, and
        // the cast requires their layout params to be MarginLayoutParams.
        if (listView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // The cast truncates bottomMarginPx, so 56.7 becomes 56; left, top and right margins
            // are kept as they were.
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (int) bottomMarginPx);
            listView.setLayoutParams(lp);
        }

        if (webView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (int) bottomMarginPx);
            webView.setLayoutParams(lp);
        }

        View bar = tabBar;
        if (bar != null) {
            ViewGroup.MarginLayoutParams tabLp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
            tabLp.setMargins(tabLp.leftMargin, tabLp.topMargin, tabLp.rightMargin, (int) bottomMarginPx);
            tabBar.setLayoutParams(tabLp);
        }
    }
}
