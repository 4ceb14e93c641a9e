package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.AppPrefs;

/**
 * メールアドレス登録: the server's page for it, in the app's web view.
 */
public class SettingEmail extends WebDocuments {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay before super.onCreate so the page url is in place.
        getIntent().putExtra("url", AppPrefs.getBaseUrl() + "/setting/email/?appuid=" + AppPrefs.getOrCreateUserId(this));
        super.onCreate(savedInstanceState);
    }
}
