/*
 * Shows a month calendar of product release events and a filtered list of them below it, and lets
 * the user change each item's purchase state. Events are fetched per month from the server and
 * cached in eventsByMonth under a "yyyy-MM" key. selectedMonth, selectedDay and filterMode are the
 * shared state that getFilteredItems reads each time the adapter is refilled. Calendar callbacks,
 * adapter click hooks and network responses all update that state and then push a freshly filtered
 * list to calendarAdapter. onCreate must build the map and adapter before its posted startup
 * runnable loads the current server month, and onPause decides whether to show an interstitial ad
 * or set the review-prompt flag.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.ImageViewerDialog;
import app.ui.ObjectRequest;
import app.ui.ServerDate;

import model.CalendarItem;
import model.CalendarSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertCalendar extends AlertManageActivity implements OnMonthChangedListener, OnDateSelectedListener, Animation.AnimationListener {

    /**
     * List handed to the adapter's constructor in onCreate; the tutorial check in loadMonthEvents
     * reads its size.
     */
    private ArrayList items = new ArrayList();
    private ArrayList savedItems = new ArrayList();
    /**
     * Cache of parsed CalendarItem lists keyed by "yyyy-MM"; a month is fetched only while its key
     * is absent. It is created in onCreate, so every reader runs after that.
     */
    private Map eventsByMonth;
    /**
     * Key of the month on screen, "yyyy-MM" with a zero-padded month; it stays null until the
     * startup runnable sets it from the server date.
     */
    private String selectedMonth;
    /**
     * Day of month without leading zero as produced by String.valueOf(getDay()), or empty for
     * "whole month".
     */
    private String selectedDay = "";
    /**
     * Either "need" or "noneed"; it selects which side of the "999" purchase status the list
     * shows.
     */
    private String filterMode = "need";

    private Context context;
    private ImageView swipeUpImage;
    private Animation pushOutLeftAnim;
    private Animation pushOutRightAnim;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private AlertCalendarAdapter calendarAdapter;

    /**
     * Builds the list shown in the adapter from the cached month, so every change to selectedDay,
     * filterMode or a cached item's status takes effect only after this is called again.
     */
    private ArrayList getFilteredItems() {
        // Can be null when the selected month has not been cached yet, because a Map lookup of an
        // absent key gives null; the null check below then yields an empty list.
        ArrayList rawItems = getItemsForMonth();
        ArrayList filtered = new ArrayList();
        if (rawItems != null && rawItems.size() > 0) {
            for (Iterator it = rawItems.iterator(); it.hasNext();) {
                CalendarItem item = (CalendarItem)it.next();
                // With a day selected, only items whose day string equals it exactly pass, so a
                // server day of "05" would not match a selected "5".
                if (!selectedDay.equals("") && !selectedDay.equals(item.day))
                    continue;
                // The two filter conditions are mutually exclusive, so each item is added at most
                // once; items with status "999" go only to "noneed", all others only to "need".
                if (filterMode.equals("need") && !item.purchaseStatus.equals("999"))
                    filtered.add(item);
                if (filterMode.equals("noneed") && item.purchaseStatus.equals("999"))
                    filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Returns an empty list before a month is chosen, but null when a month is chosen and not yet
     * cached; callers must handle both.
     */
    private ArrayList getItemsForMonth() {
        ArrayList list = new ArrayList();
        if (selectedMonth != null && eventsByMonth != null)
            list = (ArrayList) eventsByMonth.get(selectedMonth);
        return list;
    }

    /**
     * Answers whether the tapped calendar day has at least one cached event in the selected month,
     * by rebuilding each item's date as a CalendarDay and comparing the string forms.
     */
    private boolean hasEventOn(CalendarDay day) {
        ArrayList monthItems = getItemsForMonth();
        if (monthItems == null || monthItems.size() == 0)
            return false;

        for (Iterator it = monthItems.iterator(); it.hasNext();) {
            CalendarItem item = (CalendarItem)it.next();
            // Joining "yyyy-MM" with the item's day gives three dash-separated parts, year, month
            // and day; an item whose day splits into a different count is skipped.
            String[] ymd = (selectedMonth + "-" + item.day).split("-");
            if (ymd.length != 3)
                continue;
            // The month part is reduced by one because onMonthChanged adds one to getMonth(), so
            // CalendarDay months here are zero-based.
            CalendarDay itemDay = CalendarDay.from(Integer.parseInt(ymd[0]),
                            Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
            if (itemDay.toString().compareTo(day.toString()) == 0)
                return true;
        }
        return false;
    }

    /**
     * Asks the server for the Google Calendar sync settings of this user and relabels and wires
     * the sync button from the reply.
     */
    private void fetchSyncInfo() {
        // The user id is read once here so the posted runnable and the request both use the same
        // value.
        final String appUid = AppPrefs.getOrCreateUserId(this);
        final String url = AppPrefs.getBaseUrl() + "/appapi_google_calendar/info/";

        Handler handler = new Handler();
        // The request is built in a runnable posted to this thread's Handler, so it runs after the
        // current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map params = new HashMap();
                params.put("appuid", appUid);

                com.android.volley.Request request = new ObjectRequest(
                        com.android.volley.Request.Method.POST,
                        url,
                        params,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Any of the four keys missing makes getString throw, which
                                    // lands in the catch and shows the data-error toast instead of
                                    // binding the button.
                                    String status = response.getString("status");
                                    String throughout = response.getString("throughout");
                                    String start = response.getString("start");
                                    String end = response.getString("end");

                                    CalendarSettings calItem = new CalendarSettings();
                                    calItem.status = status;
                                    calItem.throughout = throughout;
                                    calItem.start = start;
                                    calItem.end = end;
                                    bindSyncButton(calItem);
                                } catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(com.android.volley.VolleyError error) {
                                Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                            }
                        });
                // Shared timeout and retry count from AppPrefs with a backoff multiplier of 1.0,
                // so each retry waits the same timeout.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });

    }

    /**
     * Left-pads with one zero and keeps the last two characters: 7 becomes "07" and "07" keeps
     * "07", while 12 becomes "012" and keeps "12".
     */
    private String twoDigits(int num) {
        String m = "0" + num;
        return m.substring(m.length()-2);
    }

    /**
     * Takes a "yyyyMM" string, fetches that month once and caches it under "yyyy-MM"; a cached
     * month only refreshes the list when it is the selected one.
     */
    private void loadMonthEvents(String ym) {
        // Converts the six-character form to the map key form by inserting a dash after the year.
        final String ymd = ym.substring(0, 4) + "-" + ym.substring(4, 6);
        if (!eventsByMonth.containsKey(ymd)){
            // The progress dialog is shown only while the activity is not finishing, and every
            // exit path of the request dismisses it.
            final ProgressDialog progDialog = new ProgressDialog(this);
            progDialog.setMessage("Loading...");
            if (!progDialog.isShowing() && !isFinishing())
                progDialog.show();

            String dataUrl = AppPrefs.getBaseUrl() + "/appapi_calendar430/";

            // Rows are collected in a local list and put into the cache only after all of them
            // parse, so a parse failure leaves the month uncached and the next call fetches it
            // again.
            final ArrayList events = new ArrayList();
            Map params = new HashMap();
            params.put("appuid", AppPrefs.getOrCreateUserId(context));
            params.put("ym", ym);
            com.android.volley.Request request = new ArrayRequest(
                    com.android.volley.Request.Method.POST,
                    dataUrl,
                    params,
                    new com.android.volley.Response.Listener<JSONArray>(){
                        @Override
                        public void onResponse(JSONArray response) {
                            // Every field below is required; one missing key in any object throws
                            // and discards the whole month.
                            int len = response.length();
                            try {
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = response.getJSONObject(i);
                                    String date = item.getString("date");
                                    String title = item.getString("title");
                                    String url = item.getString("url");
                                    String rurl = item.getString("rurl");
                                    String img = item.getString("img");
                                    String asin = item.getString("asin");
                                    String searchIndex = item.getString("search_index");
                                    String realert = item.getString("realert");
                                    String addition = item.getString("addition");
                                    String publisher = item.getString("publisher");
                                    String price = item.getString("price");
                                    String purchaseStatus = item.getString("purchase_status");
                                    String exist = item.getString("exist");

                                    CalendarItem row = new CalendarItem();
                                    row.day = date;
                                    row.title = title;
                                    row.itemUrl = url;
                                    row.rakutenUrl = rurl;
                                    row.imageUrl = img;
                                    row.productId = asin;
                                    row.category = searchIndex;
                                    row.renotify = realert;
                                    row.addition = addition;
                                    row.publisher = publisher;
                                    row.price = price;
                                    row.purchaseStatus = purchaseStatus;
                                    row.titleClickable = exist;
                                    events.add(row);
                                }
                                // The month is stored under its own key, but the list is refilled
                                // for selectedMonth, so a reply for a month the user already left
                                // only fills the cache.
                                eventsByMonth.put(ymd, events);

                                calendarAdapter.setItems(getFilteredItems());

                                if (progDialog.isShowing())
                                    progDialog.dismiss();

                                // A null tutorial state is treated like "not done" so equals can
                                // be called safely.
                                String state = AppPrefs.getCalendarTutorial(context);
                                if (state == null) state = "";
                                // The swipe hint plays only once: when the list has items and the
                                // tutorial is not done, and the state is marked done right after
                                // the animation starts.
                                if (items.size() > 0 && !state.equals("done")){
                                    swipeUpImage.setVisibility(View.VISIBLE);

                                    // Moves the hint 200 pixels up over 900 ms; a repeat count of
                                    // 3 plays it four times in total, after which onAnimationEnd
                                    // hides the image.
                                    Animation swipe = new TranslateAnimation(0, 0, 0, -200);
                                    swipe.setDuration(900);
                                    swipe.setRepeatCount(3);
                                    swipe.setRepeatMode(Animation.RESTART);
                                    swipe.setFillBefore(true);
                                    swipe.setAnimationListener(AlertCalendar.this);
                                    swipeUpImage.startAnimation(swipe);

                                    AppPrefs.setCalendarTutorialDone(context);
                                }
                            } catch (Exception e){
                                if (progDialog.isShowing())
                                    progDialog.dismiss();
                                Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            if (progDialog.isShowing())
                                progDialog.dismiss();
                            Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                        }
                    });
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
            requestQueue.add(request);
        } else {
            // Cached month: no request is made, and the list is refilled only if this month is the
            // one on screen.
            if (selectedMonth.equals(ymd))
                calendarAdapter.setItems(getFilteredItems());
        }
    }

    /**
     * Labels the sync button by whether the reported status is "enabled" and makes it open the
     * Google Calendar settings screen.
     */
    private void bindSyncButton(CalendarSettings calItem) {
        Button syncButton = (Button)findViewById(R.id.syncButton);
        if (calItem.status.equals("enabled"))
            syncButton.setText("連携設定");
        else
            syncButton.setText("Googleカレンダー\n連携");

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // disableTemporarily is called with 1000 and the tapped view before the settings
                // screen is started.
                disableTemporarily(1000, view);
                Intent intent = new Intent(AlertCalendar.this, SettingGoogleCalendar.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        int year = date.getYear();
        int month = date.getMonth()+1;
        // Two forms of the same month are kept: "yyyyMM" for the request parameter and "yyyy-MM"
        // as the cache key.
        final String ym = year + twoDigits(month);
        selectedMonth = year + "-" + twoDigits(month);
        selectedDay = "";
        filterMode = "need";

        // The adapter gets the reset filter, day and month before the list is refilled, so its
        // header matches the new month.
        calendarAdapter.setFilter(filterMode);
        calendarAdapter.setDay(selectedDay);
        calendarAdapter.setYearMonth(selectedMonth);
        // Clears the highlighted day because selectedDay was just reset to "whole month".
        widget.clearSelection();

        Handler handler = new Handler();
        // Loading is posted to run after this callback returns rather than inside the calendar
        // widget's listener call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadMonthEvents(ym);
            }
        });
    }

    /**
     * Changes the purchase status of the first cached item in the selected month whose productId
     * equals asin; later matches are left as they are.
     */
    public void updatePurchaseStatus(String asin, String value) {
        // Assumes the selected month is cached; the only caller checks containsKey first.
        ArrayList eventList = (ArrayList) eventsByMonth.get(selectedMonth);
        for (int i = 0; i < eventList.size(); i++) {
            CalendarItem item = (CalendarItem) eventList.get(i);
            if (item.productId.equals(asin)){
                // The item object is shared with the filtered list, so the change is seen by the
                // next getFilteredItems call without refetching.
                item.purchaseStatus = value;
                eventList.set(i, item);
                break;
            }
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        if (!hasEventOn(date)){
            // No day was selected before, so the tap on an empty day leaves nothing selected.
            if (selectedDay.equals("")){
                widget.clearSelection();
            } else {
                // Rebuilds the previously selected day from the "yyyy-MM" key plus the stored day
                // and selects it again, undoing the widget's own selection change.
                String si = selectedMonth + "-" + selectedDay;
                String[] ymd = si.split("-");
                if (ymd.length == 3) {
                    CalendarDay selectedDate = CalendarDay.from(Integer.parseInt(ymd[0]),
                                                Integer.parseInt(ymd[1])-1, Integer.parseInt(ymd[2]));
                    widget.clearSelection();
                    widget.setDateSelected(selectedDate, true);
                }
            }
        } else {
            // Only a day with events becomes the new selection; recyclerView.scrollToPosition(1) runs after the
            // list is refiltered.
            selectedMonth = date.getYear() + "-" + twoDigits(date.getMonth()+1);
            selectedDay = String.valueOf(date.getDay());
            calendarAdapter.setItems(getFilteredItems());
            recyclerView.scrollToPosition(1);
        }

        // Runs on every path so the adapter always knows the day, even when the selection was
        // restored rather than changed.
        calendarAdapter.setDay(selectedDay);
    }

    /*************
     * Animation *
     *************/
    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the swipe hint once its repeats finish; onCreate leaves it INVISIBLE or GONE until
        // the loader shows it.
        swipeUpImage.setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the inherited requestQueue, analytics and helpers are ready
        // before this setup uses them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_calendar);
        context = this;

        // Load an ad.
        if (app.count == 0) {
            // The interstitial is loaded only when app.count is 0, the same condition under which
            // onPause may show it; a failed load keeps the field null so onPause skips showing.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new com.google.android.gms.ads.AdRequest.Builder().build(),
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            Log.d("DBG", loadAdError.toString());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i("DBG", "onAdLoaded");
                        }
                    });
        }

        // animation objects
        pushOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
        pushOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.push_out_right);

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("カレンダー");
        setSupportActionBar(toolbar);

        // setupDrawer is called after the toolbar is set as the action bar.
        setupDrawer();

        // The adapter's click hooks are overridden here so each one can change this activity's
        // filter state and refill the list.
        calendarAdapter = new AlertCalendarAdapter(items){
            @Override
            protected void onStatusClick(final View view, String status, final String asin, final int position) {
                // Each hook disables its view for 500 ms, so a fast second tap is ignored while
                // the first is handled.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                // The cache is updated first so the list changes at once; the server request below
                // is sent whether or not the month was cached.
                if (eventsByMonth.containsKey(selectedMonth)) {
                    updatePurchaseStatus(asin, status);
                    // A row whose new status no longer fits the current filter slides out and is
                    // removed; otherwise it is only redrawn.
                    if (filterMode.equals("need") && status.equals("999")){
                        view.startAnimation(pushOutRightAnim);
                        calendarAdapter.removeItem(position);
                    } else
                    if (!filterMode.equals("need") && !status.equals("999")){
                        view.startAnimation(pushOutLeftAnim);
                        calendarAdapter.removeItem(position);
                    } else {
                        calendarAdapter.notifyItemChanged(position);
                    }
                    // Position 0 is also redrawn after every change, since the first row reflects
                    // the month's items as a whole.
                    calendarAdapter.notifyItemChanged(0);
                }

                Log.d("dbg", "appuid=" + AppPrefs.getOrCreateUserId(context));
                Map params = new HashMap();
                params.put("appuid", AppPrefs.getOrCreateUserId(context));
                params.put("asin", asin);

                final String url;
                // Status "0" and "1" each map to their own endpoint; any other status value goes
                // to the third one.
                if (status.equals("0"))
                    url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_yet/";
                else if (status.equals("1"))
                    url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_already/";
                else
                    url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_unnecessary/";

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        com.android.volley.Request request = new ObjectRequest(
                                com.android.volley.Request.Method.POST,
                                url,
                                params,
                                new com.android.volley.Response.Listener<JSONObject>(){
                                    // A successful reply is ignored; on error only a toast is
                                    // shown and the cached status keeps its new value.
                                    @Override
                                    public void onResponse(JSONObject response) {
                                    }
                                },
                                new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(com.android.volley.VolleyError error) {
                                        Log.d("dbg", "VOLLEY_ERROR:" + error.toString());
                                        Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                                    }
                                });
                        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                        requestQueue.add(request);
                    }
                });
            }

            @Override
            protected void onStoreLinkClick(View view, String asin, String title, String url, int rilex) {
                // Opens the link in the in-app browser screen when the preference is "internal",
                // otherwise hands it to whatever app handles ACTION_VIEW.
                if (AppPrefs.getWebTarget(context).equals("internal")){
                    Intent intent = new Intent(context, InternalWeb.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }else{
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(i);
                }
            }

            @Override
            protected void onCalendarTitleClick(final View view) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                selectedDay = "";
                calendarAdapter.setDay(selectedDay);
                calendarAdapter.setItems(getFilteredItems());
            }

            @Override
            protected void onItemClick(final View view, int pos, boolean clickUrl) {
                // The adapter's own handling runs first, then the view is locked for 500 ms like
                // the other hooks.
                super.onItemClick(view, pos, clickUrl);
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
            }

            @Override
            protected void onImageClick(final View view, final String url) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                // Shows the tapped image full size in a dialog tagged "imageDialog".
                FragmentManager mgr = getFragmentManager();
                ImageViewerDialog dialog = ImageViewerDialog.newInstance(url);
                dialog.show(mgr, "imageDialog");
            }

            @Override
            protected void onTitleClick(final View view, String asin){
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                // Opens the product screen for the tapped item, passing only its asin.
                Intent intent = new Intent(AlertCalendar.this, OwnershipProduct.class);
                intent.putExtra("asin", asin);
                startActivity(intent);
            }

            @Override
            protected void onNeedTabClick(View view) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                // Switching tabs only changes filterMode and refills from the cache; no request is
                // made.
                filterMode = "need";
                calendarAdapter.setItems(getFilteredItems());
            }

            @Override
            protected void onNoNeedTabClick(View view) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);

                filterMode = "noneed";
                calendarAdapter.setItems(getFilteredItems());
            }
        };
        // The adapter is given this activity and the app.count mode before the list is attached.
        calendarAdapter.setCalendar(this);
        calendarAdapter.setMode(app.count);
        calendarAdapter.setDay(selectedDay);

        recyclerView = (RecyclerView)findViewById(R.id.ListView);
        setupRecyclerView(calendarAdapter);

        // Created after the adapter but before the posted runnable runs, so loadMonthEvents always
        // finds the map.
        eventsByMonth = new HashMap();

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The starting month comes from the server date, not the device clock.
                ServerDate sd = new ServerDate(requestQueue);
                String date = sd.getServerDate();

                // Characters 0–3 and 5–6 are taken as year and month, so the date must start like
                // "yyyy-MM" with one separator after the year.
                String ym = date.substring(0, 4) + date.substring(5, 7);
                selectedMonth = date.substring(0, 4) + "-" + date.substring(5, 7);
                calendarAdapter.setYearMonth(selectedMonth);

                // The sync-button request and the first month load are both queued from this same
                // runnable.
                fetchSyncInfo();
                loadMonthEvents(ym);
            }
        });

        tabBar = findViewById(R.id.tabbar);

        swipeUpImage = (ImageView)findViewById(R.id.swipeUp);
        // Not done hides the hint with GONE and done keeps it INVISIBLE; the loader sets it
        // VISIBLE only when the tutorial is still pending.
        String tutorial = AppPrefs.getCalendarTutorial(context);
        if (!tutorial.equals("done"))
            swipeUpImage.setVisibility(View.GONE);
        else
            swipeUpImage.setVisibility(View.INVISIBLE);

        loadBannerAd();

        // Both the list and the tab bar get the same bottom margin, taken from bottomMarginPx.
        ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        rlp.setMargins(rlp.leftMargin, rlp.topMargin, rlp.rightMargin, (int) bottomMarginPx);

        ViewGroup.MarginLayoutParams tp = (ViewGroup.MarginLayoutParams) tabBar.getLayoutParams();
        tp.setMargins(tp.leftMargin, tp.topMargin, tp.rightMargin, (int) bottomMarginPx);
        tabBar.setLayoutParams(tp);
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

    /**
     * Decides on leaving the screen whether to show the loaded interstitial, based on a
     * screen-view count and the days since the last one; otherwise it may set the review-prompt
     * flag.
     */
    @Override
    public void onPause(){
        super.onPause();
        adLimit = AppPrefs.getScreenCount(context);

        int configLimit = AppPrefs.getAdLimit(context);
        int configSpan = AppPrefs.getAdDateSpan(context);
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date nowDate = new Date(System.currentTimeMillis());
        // Defaults to now, so if the stored date cannot be parsed the span works out to 0 days and
        // no ad is shown.
        Date lastDate = new Date(System.currentTimeMillis());

        long calcSpan = 0;
        if (app.count == 0){
            try{
                lastDate = format.parse(AppPrefs.getLastInterstitialDate(context));
            }
            catch (ParseException e) {
            }
            // Whole days by integer division of the millisecond difference by 86,400,000; the
            // stored date parses as midnight, so 34 hours after it counts as 1 day.
            calcSpan = (nowDate.getTime() - lastDate.getTime()) / (1000 * 60 * 60 * 24);
            String nowString = format.format(nowDate);

            Log.d("adlimit", configLimit + ":Calendar_configLimit");
            Log.d("adlimit", adLimit + ":Calendar_count");
            Log.d("adlimit", lastDate + "Calendar_lastDate");
            Log.d("adlimit", nowDate + "Calendar_nowDate");
            Log.d("adlimit", configSpan + ":Calendar_configSpan");
            Log.d("adlimit", calcSpan + ":Calendar_calcSpan");

            // A stored last date in the future counts as a full span and is reset
            if (calcSpan < 0) {
                calcSpan = configSpan;
                AppPrefs.setLastInterstitialDate(context, "2000/01/01");
            }

            // All three must hold: an ad has loaded, the counted screens reach the configured
            // limit, and enough days have passed.
            if (null != interstitialAd
                    && configLimit <= adLimit
                    && configSpan <= calcSpan) {
                interstitialAd.show(this);
                // After showing, the count restarts and today becomes the new reference date for
                // the span.
                AppPrefs.resetScreenCount(this);
                AppPrefs.setLastInterstitialDate(context, nowString);
            } else if (shouldShowRatePrompt()) {
                AppPrefs.setReviewDialogFlag(this, true);
                AppPrefs.resetReviewDialogTriggerCount(this);
            }
        } else {
            if (shouldShowRatePrompt()) {
                AppPrefs.setReviewDialogFlag(this, true);
                AppPrefs.resetReviewDialogTriggerCount(this);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name to analytics, then starts the request queue so requests queued
        // by this screen are sent.
        analytics.setCurrentScreen(this, "アラート:カレンダー", null);
        requestQueue.start();
    }
}
