/*
 * Loads one work's landing data from the server and shows it as a list of mixed rows. onCreate
 * fixes the store from the kind and extras, sets up the toolbar, drawer and list, then posts load
 * so it runs after onCreate returns. load sends a POST with the user id and store, and passes the
 * response to showPage. showPage rebuilds rows in a fixed order and refreshes the adapter.
 * LandingAdapter picks a cell layout for each row by its Java type, so the row classes and the
 * cell classes must stay in step.
 */
package com.cytavo.bellalert;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.AppPrefs;
import app.ui.ImageViewerDialog;
import app.ui.ObjectRequest;
import model.LandingItem;
import model.RelationInfo;
import model.TotalizeItem;

/**
 * The landing page of one work (comic, novel or movie), shared by ComicLanding, RanobeLanding and
 * MovieLanding: the work's label or magazine, its related works, the works its readers also
 * register, then its releases. Extras: id, title and, from Kindle searches, type_status "kindle".
 */
public abstract class LandingActivity extends BaseDrawerActivity implements LandingItemLayout.ImageViewerCallbacks {
    /**
     * Holds String[] rows for label and magazine, then RelationInfo, TotalizeItem and LandingItem
     * objects, in that order. The adapter is built on this same list, so showPage edits it in
     * place and then calls notifyDataSetChanged; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    private ArrayList rows = new ArrayList();
    private LandingAdapter adapter;
    /**
     * Sent to the server with each request and handed to every release cell.
     */
    private String store;

    /** "comic", "ranobe" or "movie". */
    protected abstract String getKind();

    protected abstract int getToolbarColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);

        final String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // Movie takes priority over the extra: a movie page uses DVD even when type_status is
        // "kindle". For a comic or novel, "kindle" gives KindleStore, and any other value or no
        // extra gives Books. The constant is the receiver of equals, so a missing extra does not
        // throw.
        if (getKind().equals("movie")) {
            store = "DVD";
        } else if ("kindle".equals(getIntent().getStringExtra("type_status"))) {
            store = "KindleStore";
        } else {
            store = "Books";
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(title);
        toolbar.setBackgroundColor(getResources().getColor(getToolbarColor()));
        setSupportActionBar(toolbar);
        setupDrawer();

        adapter = new LandingAdapter();
        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);

        // The load is queued on the main thread's message queue, so it starts only after onCreate
        // and the current message have finished. id is final so the Runnable can capture it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                load(id);
            }
        });

        adjustLayoutMargins();
    }

    private void load(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(this));
        params.put("store", store);
        // For kind "comic" and id "123", the path ends in /appapi_landing/comic/123/.
        String url = AppPrefs.getBaseUrl() + "/appapi_landing/" + getKind() + "/" + id + "/";
        Request request = new ObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // getString and getJSONArray throw when a key is missing or has the wrong type;
                // that ends showPage early and shows the data-error toast. A transport failure
                // goes to the error listener instead.
                try {
                    showPage(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LandingActivity.this, "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LandingActivity.this, "通信エラー", Toast.LENGTH_SHORT).show();
            }
        });
        // Timeout and retry count come from AppPrefs; a backoff multiplier of 1.0 keeps the same
        // timeout on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        requestQueue.add(request);
    }

    /**
     * label and magazine are optional and are checked with has. relation, totalize and items must
     * all be present as arrays, or the whole page fails. Clearing first makes a second response
     * replace the rows rather than add to them.
     */
    private void showPage(JSONObject response) throws Exception {
        rows.clear();
        if (response.has("label")) {
            JSONObject label = response.getJSONObject("label");
            // Slot 0 is the tag the adapter tests, slot 1 the heading, then the title and the id
            // that are passed to the cell's bind.
            rows.add(new String[]{"label", "レーベル", label.getString("title"), label.getString("id")});
        }
        if (response.has("magazine")) {
            JSONObject magazine = response.getJSONObject("magazine");
            rows.add(new String[]{"magazine", "掲載誌", magazine.getString("title"), magazine.getString("id")});
        }
        JSONArray relations = response.getJSONArray("relation");
        for (int i = 0; i < relations.length(); i++) {
            JSONObject o = relations.getJSONObject(i);
            RelationInfo relation = new RelationInfo();
            relation.id = o.getString("id");
            relation.title = o.getString("title");
            relation.type = o.getString("type");
            rows.add(relation);
        }
        JSONArray totalize = response.getJSONArray("totalize");
        for (int i = 0; i < totalize.length(); i++) {
            JSONObject o = totalize.getJSONObject(i);
            TotalizeItem item = new TotalizeItem();
            item.id = o.getString("id");
            item.title = o.getString("title");
            rows.add(item);
        }
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            LandingItem item = new LandingItem();
            item.title = o.getString("title");
            item.date = o.getString("sale_date");
            item.imageUrl = o.getString("img");
            item.asin = o.getString("asin");
            item.amazonUrl = o.getString("url");
            item.rakutenUrl = o.getString("rurl");
            item.ownership = o.getString("ownership");
            rows.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImageClick(String url) {
        ImageViewerDialog.newInstance(url).show(getFragmentManager(), "imageDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is the kind plus a fixed suffix, e.g. "movie:作品ページ".
        analytics.setCurrentScreen(this, getKind() + ":作品ページ", null);
    }

    /** One view per row kind; rows are few, so each is inflated fresh. */
    private class LandingAdapter extends ArrayAdapter {
        LandingAdapter() {
            super(LandingActivity.this, R.layout.landing_item, rows);
        }

        /**
         * No row is enabled, so the list never reports a tap as an item click; the cells handle
         * their own taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a cell inflated for one row kind is never handed a row of
            // another kind.
            LayoutInflater inflater = getLayoutInflater();
            Object row = getItem(position);
            if (row instanceof String[]) {
                String[] r = (String[]) row;
                if (r[0].equals("label")) {
                    LandingLabelLayout cell = (LandingLabelLayout) inflater.inflate(R.layout.landing_label, null);
                    cell.bind(r[1], r[2], r[3]);
                    return cell;
                }
                // Any String[] whose tag is not "label" is drawn as a magazine row.
                LandingMagazineLayout cell = (LandingMagazineLayout) inflater.inflate(R.layout.landing_magazine, null);
                cell.bind(r[1], r[2], r[3]);
                return cell;
            }
            if (row instanceof RelationInfo) {
                LandingRelationLayout cell = (LandingRelationLayout) inflater.inflate(R.layout.landing_relation, null);
                cell.bind((RelationInfo) row);
                return cell;
            }
            if (row instanceof TotalizeItem) {
                LandingTotalizeLayout cell = (LandingTotalizeLayout) inflater.inflate(R.layout.landing_totalize, null);
                cell.bind((TotalizeItem) row, getKind());
                return cell;
            }
            // Every remaining row is taken to be a LandingItem; the boolean passed to bind is true
            // only for the last position.
            LandingItemLayout cell = (LandingItemLayout) inflater.inflate(R.layout.landing_item, null);
            cell.bind((LandingItem) row, store, requestQueue, position == getCount() - 1);
            cell.setCallbacksShowImageViewer(LandingActivity.this);
            return cell;
        }
    }
}
