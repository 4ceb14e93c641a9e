/*
 * Shows the one product found for a scanned barcode in the shared search-result list, with the
 * scanned code in a header above it. onCreate reads the code, the search index and the ResultItem
 * from the launching intent. It builds a three-row list (section heading, product, trailing empty
 * item) and hands it to SearchScannedResultAdapter. The adapter is also given this activity, so
 * cell actions come back here. Image taps open a dialog, and purchase choices are passed to
 * SearchResult.choosePurchase together with this screen's searchIndex and adapter.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import model.ResultItem;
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

    /**
     * Kept from the intent because onPurchaseChosen passes it on long after onCreate has returned.
     */
    private String searchIndex;
    /**
     * The adapter is built over this same list, so the rows added in onCreate are the adapter's
     * rows.
     */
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

        // Inflated without a parent and later added as a non-selectable list header, so it scrolls
        // with the rows but is not one of the adapter's items.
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
        // The column count comes from app.count at creation time.
        resultAdapter.setColumns(app.count);
        resultAdapter.setSearchScannedResult(this);

        listView = (ObservableListView) findViewById(R.id.ListView);
        // The header is added before setAdapter, which older Android versions require for list
        // headers.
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

    @Override
    public void onPurchaseChosen(final int position, final String asin) {
        // Delegates to the static helper in SearchResult, so a purchase choice is handled the same
        // way on both result screens.
        SearchResult.choosePurchase(this, searchIndex, resultAdapter, position, asin);
    }
}
