package com.cytavo.bellalert;

import android.os.Bundle;

import app.ui.AppPrefs;
import app.ui.RemoteConfigLoader;

/**
 * The main screen that MainActivity and the tab bar open: the comic menu first, the novel and
 * film top pages, the tab bar, and the right-side drawer menu.
 */
public class Home extends BaseDrawerActivity {

    /**
     * Sets up the toolbar, drawer, top-page buttons and remote limits, and resends any pending
     * purchase report.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById, which searches this layout.
        setContentView(R.layout.home);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        setupDrawer();

        openOnTap(R.id.ranobeTopButton, RanobeTop.class);
        openOnTap(R.id.movieTopButton, MovieTop.class);

        // The interstitial limits come from the server's remote configuration.
        new RemoteConfigLoader(requestQueue, this);
        // A Play purchase whose report to the server did not get through is sent again.
        if (!AppPrefs.getAppBillingReceipt(this).equals("")) {
            // The stored action, receipt and signature go out together as one report; a non-empty
            // receipt is what marks a report as pending.
            sendPurchaseVerification(AppPrefs.getAppBillingServerAction(this), AppPrefs.getAppBillingReceipt(this),
                    AppPrefs.getAppBillingSignature(this));
        }
        adjustLayoutMargins();
    }
}
