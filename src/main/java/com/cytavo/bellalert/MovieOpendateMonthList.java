/*
 * A screen that lists the twelve months of a chosen year as labels. The year comes from the "date"
 * extra, and three radio buttons switch between the previous, current and next year. Switching
 * clears the adapter and refills it from the months list, which addMonths rebuilds. Tapping a row
 * opens MovieOpendateTitleList with that row's label as "year_month".
 */
package com.cytavo.bellalert;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import app.ui.OpendateMonthAdapter;

public class MovieOpendateMonthList extends BaseDrawerActivity {
    private String year;
    /**
     * Rebuilt by each addMonths call and then added to the adapter, so it always holds the months
     * of the most recently chosen year.
     */
    private ArrayList months;
    private OpendateMonthAdapter adapter;

    /**
     * Fills the list with one empty string followed by twelve "Y年MM月" labels with zero-padded
     * months, 13 entries in all.
     */
    private void addMonths(String year) {
        months = new ArrayList();
        // The empty first entry takes position 0, so the twelve month labels sit at positions 1 to
        // 12.
        months.add("");
        months.add(year+"年01月");
        months.add(year+"年02月");
        months.add(year+"年03月");
        months.add(year+"年04月");
        months.add(year+"年05月");
        months.add(year+"年06月");
        months.add(year+"年07月");
        months.add(year+"年08月");
        months.add(year+"年09月");
        months.add(year+"年10月");
        months.add(year+"年11月");
        months.add(year+"年12月");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.movie_opendate_month_list);
        headerLayout = (LinearLayout) findViewById(R.id.hidingHeader);

        // The date extra must be a String whose part before the first "-" is an integer year;
        // otherwise parseInt below throws NumberFormatException.
        String date = (String) getIntent().getSerializableExtra("date");
        year = date.split("-")[0];
        RadioButton yearLast = (RadioButton) findViewById(R.id.year_last);
        // The three buttons are labelled year − 1, year and year + 1, e.g. Y−1年, Y年, Y+1年.
        yearLast.setText(String.valueOf(Integer.parseInt(year)-1) + "年");
        RadioButton yearThis = (RadioButton) findViewById(R.id.year_this);
        yearThis.setText(year + "年");
        RadioButton yearNext = (RadioButton) findViewById(R.id.year_next);
        yearNext.setText(String.valueOf(Integer.parseInt(year)+1) + "年");
        RadioGroup yearSelect = (RadioGroup) findViewById(R.id.year_select);
        // The initial check happens before the listener is registered, so it does not run the
        // listener while adapter is still null.
        yearSelect.check(R.id.year_this);
        yearSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The old rows are cleared first, and then exactly one branch rebuilds months for
                // the chosen year before it is added.
                adapter.clear();
                if (checkedId == R.id.year_last) {
                    addMonths(String.valueOf(Integer.parseInt(year) - 1));
                }
                if (checkedId == R.id.year_this) {
                    addMonths(year);
                }
                if (checkedId == R.id.year_next) {
                    addMonths(String.valueOf(Integer.parseInt(year) + 1));
                }
                adapter.addAll(months);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("公開月を選択：");
        setSupportActionBar(toolbar);
        setupDrawer();

        // The initial list is built for the year from the extra, matching the radio button checked
        // above.
        addMonths(year);
        adapter = new OpendateMonthAdapter(this, R.layout.movie_opendate_month_list_item, months);

        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The row label is passed on as is, e.g. "Y年03月", or "" for the first entry.
                String item = (String) adapter.getItem(position);
                Intent intent = new Intent(MovieOpendateMonthList.this, MovieOpendateTitleList.class);
                intent.putExtra("year_month", item);
                startActivity(intent);
            }
        });
        listView.setScrollViewCallbacks(this);
        adjustLayoutMargins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the front it is reported to analytics as the movie
        // opening-month picker.
        analytics.setCurrentScreen(this, "映画:公開月選択", null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
}
