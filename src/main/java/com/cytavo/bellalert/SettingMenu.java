package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

        open(R.id.settingProfile, SettingProfile.class);
        open(R.id.settingDefault, SettingDefault.class);
        open(R.id.settingEmail, SettingEmail.class);
        open(R.id.settingAccount, SettingAccount.class);
        // Premium members get their premium settings, free users the premium service page.
        open(R.id.settingPremium, app.count == 1 ? SettingPremium.class : PremiumIndex.class);
        open(R.id.settingHowto, Howto.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingMenu.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "設定", null);
    }
}
