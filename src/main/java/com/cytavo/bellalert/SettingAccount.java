package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.AppPrefs;

/**
 * アカウント統合: the server's page for it, in the app's web view.
 */
public class SettingAccount extends WebDocuments {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate, so the extra is already present when the
        // superclass runs.
        getIntent().putExtra("url", AppPrefs.getBaseUrl() + "/setting/account/?appuid=" + AppPrefs.getOrCreateUserId(this));
        super.onCreate(savedInstanceState);
    }
}
