package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import model.ResultItem;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.ImageViewerDialog;

/**
 * 検索結果(バーコード): the product BarcodeScanner found for a scanned code. The extras are "code"
 * (the scanned digits), "searchIndex" and "item" (the ResultItem built from the server's reply).
 * The product row offers the same alert, purchase, image and store actions as SearchResult.
 */
public class SearchScannedResult extends BaseDrawerActivity
    implements ResultCellLayoutBooks.PurchaseChoiceListener,
    ResultCellLayoutDvd.PurchaseChoiceCallback,
    ResultCellLayoutMusic.PurchaseChoiceListener,
    ResultCellLayoutGames.PurchaseChoiceCallback,
    ResultCellLayoutBooks.ImageViewerListener,
    ResultCellLayoutDvd.ImageViewerCallback,
    ResultCellLayoutMusic.ImageViewerListener,
    ResultCellLayoutGames.ImageViewerCallback,
    ResultCellLayoutBooks.BuyListener,
    ResultCellLayoutDvd.BuyCallback,
    ResultCellLayoutMusic.BuyListener,
    ResultCellLayoutGames.BuyCallback {

    private String searchIndex;
    private ArrayList items = new ArrayList();
    private SearchScannedResultAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);

        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        searchIndex = intent.getStringExtra("searchIndex");
        ResultItem item = (ResultItem) intent.getSerializableExtra("item");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("検索結果");
        setSupportActionBar(toolbar);

        adjustLayoutMargins();

        ResultHeaderScannedLayout header = (ResultHeaderScannedLayout) getLayoutInflater().inflate(R.layout.result_header_scanned, null, false);
        header.bindCode(code);

        // A section row, the product, and the trailing row the adapter draws as a spacer.
        ResultItem section = new ResultItem();
        section.type = "section";
        section.title = "スキャンした商品";
        items.add(section);
        items.add(item);
        items.add(new ResultItem());

        resultAdapter = new SearchScannedResultAdapter(this, R.layout.section_header, items, searchIndex, "");
        resultAdapter.setColumns(app.count);
        resultAdapter.setSearchScannedResult(this);

        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(resultAdapter);
        listView.setScrollViewCallbacks(this);

        setupDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "検索:バーコード検索結果", null);
    }

    @Override
    public void onShowImage(String url) {
        FragmentManager fm = getFragmentManager();
        ImageViewerDialog md = ImageViewerDialog.newInstance(url);
        md.show(fm, "imageDialog");
    }

    /**
     * The same choice as on SearchResult: plan or bought, sent to the purchase endpoints, and the
     * row redrawn with the state the server reports.
     */
    @Override
    public void onPurchaseChosen(final int position, final String asin) {
        final String[] options = {"購入予定に追加", "購入済に追加"};
        new AlertDialog.Builder(this)
            .setTitle("購入管理")
            .setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendPurchaseRequest(position, asin, which == 0 ? "plan" : "buy");
                }
            })
            .setPositiveButton("Close", null)
            .show();
    }

    private void sendPurchaseRequest(final int position, final String asin, final String purchaseType) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("appuid", AppPrefs.getOrCreateUserId(appContext));
        parameterMap.put("asin", asin);
        parameterMap.put("search_index", searchIndex);
        String url = AppPrefs.getBaseUrl() + (purchaseType.equals("buy") ? "/appapi_purchase/add_buy/" : "/appapi_purchase/add_plan/");
        Request request = new ArrayRequest(Request.Method.POST, url, parameterMap,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        String answer = response.getString(0);
                        if (answer.equals("OK")) {
                            resultAdapter.setItemExtra(position, purchaseType);
                        } else if (answer.equals("0")) {
                            resultAdapter.setItemExtra(position, "plan");
                        } else if (answer.equals("1")) {
                            resultAdapter.setItemExtra(position, "buy");
                        }
                        resultAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(appContext, "通信データエラー", Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("dbg", "VOLLEYERROR:" + error.toString());
                    Toast.makeText(appContext, "通信エラー", Toast.LENGTH_LONG).show();
                }
            });
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        requestQueue.add(request);
    }
}
