package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The premium member's settings: the card on file, and the premium service page.
 */
public class SettingPremium extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_premium);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム設定");
        setSupportActionBar(toolbar);
        setupDrawer();

        findViewById(R.id.cardUpdateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingPremium.this, SettingPremiumCardUpdate.class));
            }
        });
        findViewById(R.id.premiumIndexButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingPremium.this, PremiumIndex.class));
            }
        });
    }
}
