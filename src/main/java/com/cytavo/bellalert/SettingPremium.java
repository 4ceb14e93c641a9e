package com.cytavo.bellalert;

import android.os.Bundle;

/**
 * The premium member's settings: the card on file, and the premium service page.
 */
public class SettingPremium extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first: the toolbar and both buttons below are looked up in it.
        setContentView(R.layout.setting_premium);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム設定");
        setSupportActionBar(toolbar);
        setupDrawer();

        // Each button only opens its screen; no data is passed.
        openOnTap(R.id.cardUpdateButton, SettingPremiumCardUpdate.class);
        openOnTap(R.id.premiumIndexButton, PremiumIndex.class);
    }
}
