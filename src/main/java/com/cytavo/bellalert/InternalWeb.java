package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.ProgressWebViewClient;

/**
 * The in-app browser for the "url" extra: WebDocuments, with a progress dialog while a page loads.
 */
public class InternalWeb extends WebDocuments {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up webView; this replaces any client set there.
        webView.setWebViewClient(new ProgressWebViewClient(this, "Loading..."));
    }
}
