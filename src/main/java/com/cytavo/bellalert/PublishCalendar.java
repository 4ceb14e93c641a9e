/*
 * Fetches one month of releases from the calendar API and turns the JSON into MonthlyBookItem rows
 * in the adapter. The same response marks the release days in the header's calendar and fills the
 * publisher spinner. Changing the month or tapping a day calls loadMonth again. The month field
 * carries the shown month from a month change to later day taps. Choosing a spinner entry filters
 * the rows already loaded, without a request.
 */
package com.cytavo.bellalert;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppPrefs;
import app.ui.Author;
import app.ui.ImageViewerDialog;
import app.ui.ObjectRequest;
import model.MonthlyBookItem;

/**
 * Release calendar of one category ("Comic"|"Ranobe") and type ("Books"|"Kindle"): a month
 * calendar with the release days marked, and the month's (or the chosen day's) titles below it,
 * which can be narrowed to one publisher.
 */
public class PublishCalendar extends BaseDrawerActivity implements OnDateSelectedListener, OnMonthChangedListener,
        BooksMonthlyListCellLayout.PurchaseChoiceCallback, BooksMonthlyListCellLayout.BuyCallback,
        BooksMonthlyListCellLayout.ImageViewerCallback, PublishCalendarItemLayout.ImageViewerCallback {
    /**
     * Required extra: it is read with equals in onCreate, so a missing value throws there; any
     * value other than "Comic" gets the Ranobe color.
     */
    private String category;
    private String type;
    /**
     * Empty string when the intent has no publisher extra; loadMonth always sends it as is.
     */
    private String publisher;
    /**
     * Shown month as yyyyMM. onDateSelected reads it, so it must be updated before any day of a
     * new month can be tapped.
     */
    private String month;
    /**
     * Backing list handed to the adapter's constructor; showMonth refills it through adapter.clear
     * and addAll rather than replacing it.
     */
    private ArrayList items = new ArrayList();
    private PublishCalendarListAdapter adapter;
    private PublishCalendarViewHeaderLayout header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_calendar);

        category = getIntent().getStringExtra("category");
        type = getIntent().getStringExtra("type");
        publisher = getIntent().getStringExtra("publisher");
        if (publisher == null) publisher = "";

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("発売カレンダー");
        toolbar.setBackgroundColor(getResources().getColor(category.equals("Comic") ? R.color.baColorComic : R.color.baColorRanobe));
        setSupportActionBar(toolbar);
        setupDrawer();

        header = (PublishCalendarViewHeaderLayout) getLayoutInflater().inflate(R.layout.publish_calendar_header, null);
        header.setCategory(category);
        header.setType(type);
        header.setupCalendar(this);

        adapter = new PublishCalendarListAdapter(this, R.layout.books_monthly_list_item, items);
        adapter.setCategory(category);
        adapter.setProductType(type);
        adapter.setCalendar(this);
        // 0 (free user) turns the add buttons into the premium notice.
        adapter.setColumns(app.count);

        listView = (ObservableListView) findViewById(R.id.ListView);
        // Added as a non-selectable header, so the calendar and spinner scroll with the list and
        // list positions count it.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March (2) becomes 3 and then "03" after the year,
        // matching the form onMonthChanged builds.
        month = now.get(Calendar.YEAR) + twoDigits(now.get(Calendar.MONTH) + 1);
        // Posting to the main thread's queue runs the first request only after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadMonth(month, "");
            }
        });

        adjustLayoutMargins();
    }

    /**
     * Left-pads one-digit values with a zero: 7 gives "07", 12 gives "12"; values are expected to
     * be non-negative.
     */
    private static String twoDigits(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * Loads one month (yyyyMM), or one day of it when day is not empty, and refills the list, the
     * marked days and the publisher filter.
     */
    private void loadMonth(final String ym, final String day) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(this));
        params.put("category", category);
        params.put("type", type);
        params.put("publisher", publisher);
        params.put("month", ym);
        // An empty day asks for the whole month; otherwise it is the day number as onDateSelected
        // passes it, without padding.
        params.put("day", day);
        Request request = new ObjectRequest(Request.Method.POST, AppPrefs.getBaseUrl() + "/appapi_calendar/monthly/", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any missing or mistyped key makes showMonth throw, which lands in
                            // the catch below and shows the data-error toast instead of the
                            // network one.
                            showMonth(ym, day, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PublishCalendar.this, "通信データエラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PublishCalendar.this, "通信エラー", Toast.LENGTH_SHORT).show();
                    }
                });
        // A backoff multiplier of 1.0 keeps the same timeout on every retry instead of growing it.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Parses every item before touching the adapter, so a bad response throws early and leaves the
     * previous rows on screen. Each item needs all listed keys and an author_id array; getString
     * and getJSONArray throw on a missing key.
     */
    private void showMonth(String ym, String day, JSONObject response) throws Exception {
        JSONArray books = response.getJSONArray("items");
        ArrayList list = new ArrayList();
        for (int i = 0; i < books.length(); i++) {
            JSONObject o = books.getJSONObject(i);
            MonthlyBookItem item = new MonthlyBookItem();
            // sale_date serves as both the row key and the release date.
            item.key = o.getString("sale_date");
            item.releaseDate = o.getString("sale_date");
            item.title = o.getString("title");
            item.imageUrl = o.getString("img");
            item.asin = o.getString("asin");
            item.publisher = o.getString("publisher");
            item.authorText = o.getString("author");
            item.price = o.getString("price");
            item.premium = o.getString("premium");
            item.ownership = o.getString("ownership");
            item.purchaseStatus = o.getString("purchase_status");
            item.amazonUrl = o.getString("url");
            item.rakutenUrl = o.getString("rurl");
            JSONArray authors = o.getJSONArray("author_id");
            for (int j = 0; j < authors.length(); j++) {
                JSONObject a = authors.getJSONObject(j);
                Author author = new Author();
                author.id = a.getString("id");
                author.name = a.getString("name");
                author.kana = a.getString("kana");
                author.genre = a.getString("genre");
                item.authors.add(author);
            }
            list.add(item);
        }
        // A single row keyed "nodata" stands in for an empty result.
        if (list.isEmpty()) {
            MonthlyBookItem nodata = new MonthlyBookItem();
            nodata.key = "nodata";
            list.add(nodata);
        }
        adapter.clear();
        adapter.addAll(list);
        // The filter gets its own copy of the rows, so adapter changes and the filtered set do not
        // share one list.
        adapter.setFilteredItems(new ArrayList(list));
        // Uses the response's dates array to mark release days for the requested month and day.
        header.showHighlightedDates(ym, day, null, response.getJSONArray("dates"));
        setupPublisherFilter(response.getJSONArray("publishers"));
    }

    /**
     * The first entry is a prompt label, so publisher names start at spinner position 1; a fresh
     * adapter and listener are set on every load.
     */
    private void setupPublisherFilter(JSONArray publishers) throws Exception {
        ArrayList<String> names = new ArrayList<String>();
        names.add("出版社で絞り込む");
        for (int i = 0; i < publishers.length(); i++) {
            names.add(publishers.getString(i));
        }
        header.publisherSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
        header.publisherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry's text, the prompt label included, is passed to the adapter's filter.
                adapter.getFilter().filter((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Rebuilds the yyyyMM form the same way onCreate does from Calendar.MONTH.
        month = date.getYear() + twoDigits(date.getMonth() + 1);
        // Drops any tapped day so the new month is shown whole.
        widget.clearSelection();
        loadMonth(month, "");
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Selecting a day loads just that day; deselecting it sends an empty day and so reloads
        // the whole month.
        loadMonth(month, selected ? String.valueOf(date.getDay()) : "");
    }

    @Override
    public void onShowImageViewer(String imageUrl) {
        ImageViewerDialog.newInstance(imageUrl).show(getFragmentManager(), "imageDialog");
    }

    // 購入済／購入予定を選ぶ
    @Override
    public void onPurchaseChoice(final int position, String asin) {
        // "Books" is passed through; any other type is recorded under "KindleStore".
        PurchaseChoiceDialog.show(this, requestQueue, asin, type.equals("Books") ? "Books" : "KindleStore", new PurchaseChoiceDialog.ChoiceListener() {
            @Override
            public void onPurchaseRecorded(String purchaseType) {
                // Runs only after the server accepted the choice; it updates the row at the tapped
                // position and redraws the list.
                adapter.setItemValue(position, purchaseType);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name joins category and type, for example "発売カレンダー:Comic:Books".
        analytics.setCurrentScreen(this, "発売カレンダー:" + category + ":" + type, null);
    }
}
