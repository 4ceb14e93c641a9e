/*
 * Tab bar for the comic, ranobe and movie recommendation lists. updateTabs paints the chosen tab
 * and the separator in that category's color with white text, and paints the other tabs white with
 * their own color as text. Only the tabs not chosen get click handlers, which report the new
 * category to the CategoryListener. The views are found in onFinishInflate, so updateTabs must run
 * after inflation.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.ui.ThrottledLinearLayout;

public class SettingAlertRecommendTabCellLayout extends ThrottledLinearLayout {
    Context context;
    Button comicTab;
    Button ranobeTab;
    Button movieTab;

    View separator;

    /**
     * Set at the end of each updateTabs call and read when a tab is clicked, so it is in place
     * before any handler set in that call can fire.
     */
    private CategoryListener categoryListener;

    public interface CategoryListener {
        void onCategoryChange(String category);
    }

    public SettingAlertRecommendTabCellLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void updateTabs(String category, final SettingAlertRecommend recommend) {
        // Each block sets all three buttons and the separator, so calling updateTabs again fully
        // repaints the bar. A category other than comic, ranobe or movie changes nothing except
        // the listener.
        if (category.equals("comic")) {
            separator.setBackgroundColor(getResources().getColor(R.color.baColorComic));
            comicTab.setBackgroundColor(getResources().getColor(R.color.baColorComic));
            comicTab.setTextColor(getResources().getColor(R.color.baColorWhite));
            ranobeTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            ranobeTab.setTextColor(getResources().getColor(R.color.baColorRanobe));
            movieTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            movieTab.setTextColor(getResources().getColor(R.color.baColorMovie));
            // Clearing the chosen tab's handler means a tap on the tab already shown reports
            // nothing, so the list is not refilled for the same category.
            comicTab.setOnClickListener(null);
            ranobeTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // disableForDelay is called with 1000 and the clicked button before the
                    // listener runs; the activity then refills its list with the ranobe items.
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("ranobe");
                }
            });
            movieTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("movie");
                }
            });
        }
        // Ranobe chosen: comic and movie get handlers, and ranobe's handler is cleared.
        if (category.equals("ranobe")) {
            separator.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
            comicTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            comicTab.setTextColor(getResources().getColor(R.color.baColorComic));
            ranobeTab.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
            ranobeTab.setTextColor(getResources().getColor(R.color.baColorWhite));
            movieTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            movieTab.setTextColor(getResources().getColor(R.color.baColorMovie));
            comicTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("comic");
                }
            });
            ranobeTab.setOnClickListener(null);
            movieTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("movie");
                }
            });
        }
        // Movie chosen: the same pattern, with the movie color on the separator and the movie
        // tab's handler cleared.
        if (category.equals("movie")) {
            separator.setBackgroundColor(getResources().getColor(R.color.baColorMovie));
            comicTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            comicTab.setTextColor(getResources().getColor(R.color.baColorComic));
            ranobeTab.setBackgroundColor(getResources().getColor(R.color.baColorWhite));
            ranobeTab.setTextColor(getResources().getColor(R.color.baColorRanobe));
            movieTab.setBackgroundColor(getResources().getColor(R.color.baColorMovie));
            movieTab.setTextColor(getResources().getColor(R.color.baColorWhite));
            comicTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("comic");
                }
            });
            ranobeTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableForDelay(1000, v);
                    categoryListener.onCategoryChange("ranobe");
                }
            });
            movieTab.setOnClickListener(null);
        }
        setCallbacksCurrentCategoryChange(recommend);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons and separator are found by id once inflation finishes; they are null until then.
        comicTab = (Button) findViewById(R.id.tabComic);
        ranobeTab = (Button) findViewById(R.id.tabRanobe);
        movieTab = (Button) findViewById(R.id.tabMovie);

        separator = (View) findViewById(R.id.tabSeparator);
    }

    public void setCallbacksCurrentCategoryChange(CategoryListener cb) {
        this.categoryListener = cb;
    }
}
