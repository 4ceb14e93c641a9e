package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.AppPrefs;

/**
 * 通知の初期設定: the server's page for it, in the app's web view.
 */
public class SettingDefault extends WebDocuments {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is set ahead of super.onCreate, so the superclass sees it.
        getIntent().putExtra("url", AppPrefs.getBaseUrl() + "/setting/default/?appuid=" + AppPrefs.getOrCreateUserId(this));
        super.onCreate(savedInstanceState);
    }
}
