package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Lets the user choose how to pay for premium: by card, through the registration pages, or through
 * Google Play. The "wizardStatus" extra names the step the premium page asked for.
 */
public class PremiumSelectMethod extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_select_method);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム:お支払い方法");
        setSupportActionBar(toolbar);
        setupDrawer();

        // Null when the extra is absent, which sends the card button to the email step.
        final String wizardStatus = getIntent().getStringExtra("wizardStatus");
        findViewById(R.id.payCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card pages start with the email step unless the card step was asked for.
                Intent intent = new Intent(PremiumSelectMethod.this,
                        "card".equals(wizardStatus) ? SettingPremiumRegistration.class : PremiumEmail.class);
                // Present but empty, which is not the same as a missing extra: getStringExtra
                // returns null for a missing one.
                intent.putExtra("withCancel", "");
                startActivity(intent);
            }
        });
        // Google Play goes straight to the plan page, whatever wizardStatus is.
        openOnTap(R.id.payGooglePlay, PremiumGPPlan.class);
    }
}
