/*
 * Hides the toolbar and the inherited tabBar footer when a scroll gesture on the ObservableWebView
 * ends in the UP state, and shows them when it ends DOWN. Hiding slides the toolbar up by its own
 * height, stretches the web view by that height and moves it to the top, and slides the footer
 * down by the display height. Showing reverses each step using the web view height cached on the
 * first hide. Subclasses must set webView and toolbar before any scroll callback arrives.
 */
package com.cytavo.bellalert;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;

public abstract class ToolbarScrollActivity extends BaseActivity
        implements ObservableScrollViewCallbacks {

    protected ObservableWebView webView;
    protected Toolbar toolbar;
    protected int toolbarHeight;

    /**
     * Animates the footer's translationY from its current value to y over 200 ms. It does nothing
     * when there is no tabBar or the footer is already at y.
     */
    private void animateFooter(float y) {
        if (tabBar == null)
            return;
        if (ViewHelper.getTranslationY(tabBar) == y) {
            return;
        }
        final ValueAnimator footerAnimator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(tabBar), y).setDuration(200);
        footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(tabBar, y);
            }
        });
        footerAnimator.start();
    }
    /**
     * Toolbarをアニメーション付きで移動する。
     *
     * @param toY ツールバーの移動先
     */
    private void animateToolbar(float toY) {
        /*

        Toolbar移動のアニメーションを行う
        移動先のポジションが現在のポジションと異なる場合のみ処理を行う
         */
        final float cur = ViewHelper.getTranslationY(toolbar);
        if (cur == toY) {
            return;
        }
        final ValueAnimator a = ValueAnimator.ofFloat(
                ViewHelper.getTranslationY(toolbar), toY).setDuration(200);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(toolbar, y);
            }
        });
        a.start();
    }

    /**
     * アプリバーの表示 ツールバーを画面上に表示し、webViewが短くなり、タブバーが上に移動する。
     */
    private void showToolbar() {
        // アプリバーはツールバーのトランスレートポジションを上部に設定
        animateToolbar(0);
        // フッタはツールバーと逆向きにスライドさせる
        if(tabBar != null) {
            animateFooter(0);
        }
        // webViewの高さを設定し位置を元に戻す。
        webView.getLayoutParams().height = toolbarHeight;
        // toolbarHeight holds the web view height cached by hideToolbar. In this class showToolbar
        // is reached only through isToolbarHidden, so the cache is set by then.
        ViewHelper.setY(webView, toolbar.getHeight());
        webView.requestLayout();
    }

    /**
     * ツールバーのTranslateYがToolbarの高さの-1倍の値かどうかを判定する。
     */
    private boolean isToolbarHidden() {
        // Exact float comparison: mid-slide, neither this nor isToolbarShown is true, so a gesture
        // ending during the 200 ms animation changes nothing.
        return ViewHelper.getTranslationY(toolbar) == -toolbar.getHeight();
    }


    private boolean isToolbarShown() {
        return ViewHelper.getTranslationY(toolbar) == 0;
    }


    /**
     * アプリバーの非表示 ツールバーを画面外に移動し、webViewが長くなり、タブバーが下に移動する。
     */
    private void hideToolbar() {
        // webViewの元の高さを保持
        if (toolbarHeight == 0) {
            // Cached once; 0 means not yet measured, and later hides keep the first value.
            toolbarHeight = webView.getHeight();
        }
        // ツールバーを上方向へ画面外に移動
        animateToolbar(-toolbar.getHeight());
        // 領域を確保するためWebViewの高さを広げる
        int a = toolbarHeight + toolbar.getHeight();
        // A 1000 px web view under a 150 px toolbar becomes 1150 px tall at y 0, filling the space
        // the toolbar leaves.
        ViewHelper.setY(webView, 0);
        webView.getLayoutParams().height = a;
        webView.requestLayout();

        // フッタは下にスライドさせる
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayHeight = size.y;

        // When app.count is 0, the footer's target is 50 px less than the display height.
        if(app.count == 0) {
            displayHeight = displayHeight - 50;
        }

        // Translating the footer down by the display height in pixels moves it off the bottom of
        // the screen.
        animateFooter(displayHeight);
    }

    /**
     * Position changes are ignored; only the end of a gesture decides visibility.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean fs, boolean dragging) {}

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // スクロールの方向をチェックした上でshowToolbar,hideToolbarを呼び出す
        if (scrollState == ScrollState.UP) {
            if(isToolbarShown()) {
                hideToolbar();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if(isToolbarHidden()) {
                showToolbar();
            }
        }
    }
}
