package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.AppPrefs;

/**
 * 使い方: the server's page for it, in the app's web view.
 */
public class Howto extends WebDocuments {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because WebDocuments reads the "url" extra there.
        getIntent().putExtra("url", AppPrefs.getBaseUrl() + "/howto/?appuid=" + AppPrefs.getOrCreateUserId(this));
        super.onCreate(savedInstanceState);
    }
}
