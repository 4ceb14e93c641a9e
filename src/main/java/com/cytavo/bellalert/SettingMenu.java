/*
 * Builds the settings tab. After the toolbar and drawer are set up, each menu entry is wired
 * through openOnTap to the activity it opens.
 */
package com.cytavo.bellalert;

import android.os.Bundle;

/**
 * The settings tab: each entry opens its settings screen.
 */
public class SettingMenu extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_menu);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("設定");
        setSupportActionBar(toolbar);
        setupDrawer();

        // The targets are bound once, here in onCreate, so the premium entry's choice from
        // app.count holds until the activity is created again.
        openOnTap(R.id.settingProfile, SettingProfile.class);
        openOnTap(R.id.settingDefault, SettingDefault.class);
        openOnTap(R.id.settingEmail, SettingEmail.class);
        openOnTap(R.id.settingAccount, SettingAccount.class);
        // Premium members get their premium settings, free users the premium service page.
        openOnTap(R.id.settingPremium, app.count == 1 ? SettingPremium.class : PremiumIndex.class);
        openOnTap(R.id.settingHowto, Howto.class);
        openOnTap(R.id.settingAlertRecommend, SettingAlertRecommend.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning to the tab reports the screen
        // again.
        analytics.setCurrentScreen(this, "設定", null);
    }
}
