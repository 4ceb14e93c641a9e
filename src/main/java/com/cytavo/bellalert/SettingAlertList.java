/*
 * Shows the user's alerts in a RecyclerView. loadAlerts posts the user id to the alert list
 * endpoint and turns the JSON array into AlertItem rows in the shared items list. It then fires a
 * "loaded" property change, which makes the adapter refilter and redraw. Tapping an alert row
 * opens the selector with delete, and the callbacks onCategorySwitched and onAlertRemoved edit
 * items in place before refreshing the adapter. Returning with a "reload" flag from the activity
 * started with request code 1001 clears and reloads the list.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.AlertItem;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;

public class SettingAlertList extends AlertManageActivity {


    /**
     * Raw list shared with the adapter. It holds padding rows with an empty id, marker rows
     * "nodata" or "controller", and alert rows, in the order parseAlerts adds them.
     */
    private ArrayList items = new ArrayList();

    private AlertListAdapter3 alertAdapter;

    /**
     * Carries the "loaded" event from the network callback to the listener registered in onCreate.
     * onCreate creates it before posting loadAlerts, so it exists before any response can arrive.
     */
    private PropertyChangeSupport changeSupport;

    private void loadAlerts() {
        // Cleared before the request so a reload does not append to old rows; the list stays empty
        // until a response is parsed.
        items.clear();
        Map<String, String> params = new HashMap();
        params.put("appuid", AppPrefs.getOrCreateUserId(this));
        String urlFetch = AppPrefs.getBaseUrl() + "/appapi_alert_list430/";
        // One dialog per call, dismissed on success, on a parse failure and on a network failure;
        // each dismiss first checks isShowing.
        final ProgressDialog progress = new ProgressDialog(SettingAlertList.this);
        progress.setMessage("Loading...");
        progress.show();
        Request jsonRequest = new ArrayRequest(Request.Method.POST, urlFetch, params, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray responseArray) {
                parseAlerts(responseArray);
            }

            public void parseAlerts(JSONArray responseArray) {
                // Resulting rows: an empty array gives three (padding, "nodata", padding), and N
                // alerts give N + 3 (padding, "controller", the alerts, padding), so 2 alerts make
                // 5 rows.
                int alertCount = responseArray.length();
                try {
                    // rows with an empty id pad the top and bottom of the list
                    AlertItem invisibleMargin = new AlertItem();
                    invisibleMargin.id = "";
                    items.add(invisibleMargin);
                    if (alertCount == 0) {
                        AlertItem noItem = new AlertItem();
                        noItem.id = "nodata";
                        items.add(noItem);
                        AlertItem invisibleEnd = new AlertItem();
                        invisibleEnd.id = "";
                        items.add(invisibleEnd);
                    } else {
                        AlertItem controller = new AlertItem();
                        controller.id = "controller";
                        items.add(controller);
                        for (int i = 0; i < alertCount; i++) {
                            // Every field is read with getString, so a missing key throws a
                            // JSONException and control goes to the catch. Rows added before the
                            // throw stay in items, but "loaded" is not fired for them.
                            JSONObject single = responseArray.getJSONObject(i);
                            String id = single.getString("id");
                            String conditions = single.getString("conditions");
                            String alertTime = single.getString("alert_time");
                            String alertTo = single.getString("alert_to");
                            String off = single.getString("off");
                            String searchIndex = single.getString("search_index");
                            String switchableSearchIndex = single.getString("switchable_search_index");
                            String closed = single.getString("closed");
                            AlertItem alertItem = new AlertItem();
                            alertItem.id = id;
                            alertItem.conditions = conditions;
                            alertItem.alertTime = alertTime;
                            alertItem.alertTo = alertTo;
                            alertItem.off = off;
                            alertItem.searchIndex = searchIndex;
                            alertItem.switchableSearchIndex = switchableSearchIndex;
                            alertItem.closed = closed;
                            items.add(alertItem);
                        }
                        AlertItem invisibleEnd = new AlertItem();
                        invisibleEnd.id = "";
                        items.add(invisibleEnd);
                    }
                    // Old value false and new value true differ, so PropertyChangeSupport delivers
                    // this event on every successful parse; equal old and new values would not be
                    // delivered.
                    changeSupport.firePropertyChange("loaded", false, true);
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                } catch (Exception ex) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    // Malformed data gets a short toast here, while a transport failure in the
                    // error listener gets a long one.
                    Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
            }
        });

        // Timeout and retry count come from AppPrefs; the request goes on the inherited
        // requestQueue, which onResume starts.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        requestQueue.add(jsonRequest);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showHeader();
        // The activity started with request code 1001 must put a "reload" extra in its result. If
        // that extra is missing, reload is null and equals throws.
        if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
            String reload = data.getStringExtra("reload");
            if (reload.equals("true")) {
                // Rows are dropped right away, and the fetch is posted to run after this callback
                // returns; loadAlerts clears the list again before sending its request.
                items.clear();
                new Handler().post(new Runnable() {
                    public void run() {
                        loadAlerts();
                    }
                });
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_alert_list);

        // toolbar and recyclerView are fields of the base activity, assigned here from this
        // screen's layout.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("アラート一覧");
        setSupportActionBar(toolbar);
        setupDrawer();

        alertAdapter = new AlertListAdapter3(items) {
            @Override
            protected void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                AlertItem item = alertAdapter.getItem(position);
                // The marker rows "nodata" and "controller" open no selector; the padding rows
                // are never data positions.
                if (!item.id.equals("nodata") && !item.id.equals("controller")) {
                    // The alert's switchableSearchIndex is passed as the category, together with
                    // its id and the clicked position, to the selector inherited from the base
                    // activity.
                    String category = item.switchableSearchIndex;
                    String alertID = item.id;
                    String title = "アラート一覧";
                    showAlertSelectorWithDelete(title, position, alertID, category);
                }
            }
        };
        // The filter type is set before the adapter is attached and before any load, so the first
        // applyFilter after "loaded" already uses "all".
        alertAdapter.setFilterType("all");
        alertAdapter.setActivity(this);
        recyclerView = (RecyclerView) findViewById(R.id.ListView);
        setupRecyclerView(alertAdapter);
        changeSupport = new PropertyChangeSupport(this);
        PropertyChangeListener loadListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "loaded" property is handled; the adapter refilters first, then
                // redraws.
                if (evt.getPropertyName().equals("loaded")) {
                    alertAdapter.applyFilter();
                    alertAdapter.notifyDataSetChanged();
                }
            }
        };
        changeSupport.addPropertyChangeListener(loadListener);
        // Posting defers the first fetch until onCreate has returned, so adjustLayoutMargins and
        // the rest of setup run before the progress dialog appears.
        new Handler().post(new Runnable() {
            public void run() {
                loadAlerts();
            }
        });
        adjustLayoutMargins();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returns true so the menu is shown whatever the base class returned.
        return true;
    }

    @Override
    protected void onCategorySwitched (String alertId, String category) {
        // Only the first row with a matching id changes. Its searchIndex becomes category, and
        // switchableSearchIndex becomes the other value of the pair: category "Books" gives
        // "KindleStore", and any other value gives "Books". For example, switching to
        // "KindleStore" leaves switchableSearchIndex "Books".
        for (AlertItem item : (ArrayList<AlertItem>)items) {
            if (item.id.equals(alertId)) {
                String toCategory;
                if (category.equals("Books")) {
                    toCategory = "KindleStore";
                } else {
                    toCategory = "Books";
                }
                item.switchableSearchIndex = toCategory;
                item.searchIndex = category;
                break;
            }
        }
        alertAdapter.notifyDataSetChanged();
        alertAdapter.applyFilter();
    }

    @Override
    protected void onAlertRemoved (String alertId) {
        int position = 0;
        // position follows the index of the current row so that the match can be removed by index.
        // break ends the loop before the iterator is used again, which would throw
        // ConcurrentModificationException after the removal. An unknown id removes nothing, but
        // the adapter is still refreshed.
        for (AlertItem item : (ArrayList<AlertItem>)items) {
            if (item.id.equals(alertId)) {
                items.remove(position);
                break;
            }
            position++;
        }
        alertAdapter.notifyDataSetChanged();
        alertAdapter.applyFilter();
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
        // Each time the screen resumes, it reports the screen name to analytics and starts the
        // inherited request queue.
        analytics.setCurrentScreen(this, "アラート一覧", null);
        requestQueue.start();
    }

}
