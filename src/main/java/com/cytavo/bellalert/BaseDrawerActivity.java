/*
 * Provides a base activity for screens with a right-side drawer opened from the options menu and a
 * header that slides out of view during scrolling. Subclasses call setupDrawer in onCreate,
 * because onPostCreate and onConfigurationChanged use the toggle it creates. A scroll gesture ends
 * in onUpOrCancelMotionEvent, which hides or shows the header. hideHeader and showHeader move the
 * header (headerLayout, or toolbar when that is null), tabBar and any webView together, sharing
 * the headerHeight cached on the first hide. Each resume builds a new productLoader over
 * requestQueue and starts the queue.
 */
package com.cytavo.bellalert;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import java.util.Objects;

import app.ui.ServerDate;

/**
 * Implements the scroll callbacks so an observable list, scroll or web view can report gestures
 * here; only the end of a gesture is acted on.
 */
public abstract class BaseDrawerActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected Toolbar toolbar;
    protected LinearLayout headerLayout;
    protected ObservableListView listView;
    protected ObservableWebView webView;
    protected ObservableScrollView scrollView;
    /**
     * Height given to webView while the header is shown; zero until hideHeader first measures the
     * web view, after which it stays fixed.
     */
    protected int headerHeight;
    protected ServerDate productLoader;

    protected void setupDrawer() {

        // drawer_layout must exist in the current content view, so setContentView has to run
        // before this method.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // The drawer indicator is turned off so the action bar shows the home-as-up icon set
        // below; the toggle still tracks the drawer's state.
        drawerToggle.setDrawerIndicatorEnabled(false);

        // requireNonNull makes a screen without a support action bar fail here with a
        // NullPointerException rather than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(2131230929);
    }

    /** A tap on the view opens the screen. */
    protected void openOnTap(int viewId, final Class<?> screen) {
        // The listener replaces any click listener already on the view; an id not in the current
        // layout gives a null view and fails here.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseDrawerActivity.this, screen));
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the toggle update for the new configuration; drawerToggle must already be set by
        // setupDrawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this screen rather than opening the drawer.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item != null && item.getItemId() == R.id.main_menu){
            // The main menu item toggles the drawer anchored at the right edge.
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
                // On opening, the fragment tagged initialPanel is removed if present;
                // commitAllowingStateLoss lets the commit run even after the activity state is
                // saved, though the change is then not restored.
                FragmentManager fragmentManager = getFragmentManager();
                Fragment dialogFragment = fragmentManager.findFragmentByTag("initialPanel");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (dialogFragment != null) {
                    transaction.remove(dialogFragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }
        // The main menu item also reaches the superclass, so its result is whatever the superclass
        // returns for it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle with the drawer's restored open or closed state once the activity's own
        // restore has run.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new productLoader is made on every resume, replacing the previous one each time the
        // screen returns to the foreground.
        productLoader = new ServerDate(requestQueue);
        requestQueue.start();
    }

    public static class MessageDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            // An empty title leaves the dialog with no title; the OK button does nothing beyond
            // closing it.
            if (!title.equals("")) builder.setTitle(title);
            builder.setMessage(message).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }

    }

    /**
     * Scroll offsets and touch-down events are not acted on; only the end of a gesture moves the
     * header.
     */
    @Override
    public void onScrollChanged(int i, boolean b, boolean b1) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollDirection) {
        // UP hides a fully shown header and DOWN shows a fully hidden one; a header in
        // mid-animation counts as neither and is left alone, as are other scroll states.
        if (scrollDirection == ScrollState.UP) {
            if (isHeaderShown()) {
                hideHeader();
            }
        } else if (scrollDirection == ScrollState.DOWN) {
            if (isHeaderHidden()) {
                showHeader();
            }
        }
    }

    /**
     * Animates from the current translation to the target over 200 ms, on headerLayout or on
     * toolbar when there is no headerLayout; a call already at the target returns at once, so
     * repeated hides start no new animation.
     */
    private void animateHeaderTranslation(float targetTranslationY) {
        if (headerLayout != null) {
            if (ViewHelper.getTranslationY(headerLayout) == targetTranslationY) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(headerLayout), targetTranslationY).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    float translationY = (float) anim.getAnimatedValue();
                    ViewHelper.setTranslationY(headerLayout, translationY);
                }
            });
            animator.start();
        } else {
            if (ViewHelper.getTranslationY(toolbar) == targetTranslationY) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(toolbar), targetTranslationY).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    float translationY = (float) anim.getAnimatedValue();
                    ViewHelper.setTranslationY(toolbar, translationY);
                }
            });
            animator.start();
        }
    }

    /**
     * Slides tabBar over 200 ms; it returns early when the bar is already at the target.
     */
    private void animateTabBarTranslation(float targetTranslationY) {
        if (ViewHelper.getTranslationY(tabBar) == targetTranslationY) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(tabBar), targetTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                float translationY = (float) anim.getAnimatedValue();
                ViewHelper.setTranslationY(tabBar, translationY);
            }
        });
        animator.start();
    }

    /**
     * Compares exact float translations: shown means 0 and hidden means minus the view's height,
     * so any position in between counts as neither.
     */
    protected boolean isHeaderShown() {
        if (headerLayout != null) {
            return ViewHelper.getTranslationY(headerLayout) == 0;
        } else {
            return ViewHelper.getTranslationY(toolbar) == 0;
        }
    }

    protected boolean isHeaderHidden() {
        if (headerLayout != null) {
            return ViewHelper.getTranslationY(headerLayout) == -headerLayout.getHeight();
        } else {
            return ViewHelper.getTranslationY(toolbar) == -toolbar.getHeight();
        }
    }

    protected void hideHeader() {
        if (headerLayout != null) {
            // Moves the header up by its own height so it sits just above the top edge.
            animateHeaderTranslation(-headerLayout.getHeight());
        } else {
            animateHeaderTranslation(-toolbar.getHeight());
        }
        if (webView != null) {
            int height = 0;
            // On the first hide the web view's current height is cached; both branches then give
            // headerHeight plus the toolbar height, e.g. a 1000 px web view under a 120 px toolbar
            // becomes 1120 px tall.
            if (headerHeight == 0) {
                headerHeight = webView.getHeight();
                height = headerHeight + toolbar.getHeight();
            }
            if (headerHeight != 0) {
                height = headerHeight + toolbar.getHeight();
            }
            // Clearing the translation lets the taller web view start at the top, where the header
            // was.
            ViewHelper.setTranslationY(webView, 0);
            webView.getLayoutParams().height = height;
            webView.requestLayout();
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // tabBar is pushed down by the display height; when app.count is 0 it stops 50 px short,
        // e.g. 1870 instead of 1920.
        int safeLine = size.y;
        if (app.count == 0) {
            safeLine = safeLine - 50;
        }
        animateTabBarTranslation(safeLine);
    }

    protected void showHeader() {
        // Returns header and tabBar to translation 0, then restores webView to the cached
        // headerHeight and shifts it down by the toolbar height so it sits below the toolbar.
        animateHeaderTranslation(0);
        animateTabBarTranslation(0);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        if (webView != null) {
            int height = headerHeight;
            webView.getLayoutParams().height = height;
            ViewHelper.setTranslationY(webView, toolbar.getHeight());
            webView.requestLayout();
        }
    }
}
