package com.cytavo.bellalert;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The premium page that waits for the email address to be confirmed through the link mailed to it;
 * once the server has it, the status check moves on to the card page.
 */
public class PremiumConfirm extends PremiumCheckActivity {
    private String withCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_confirm);
        // Null when the extra is absent; the value is passed on unchanged to every status check.
        withCancel = getIntent().getStringExtra("withCancel");

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("プレミアム:メールアドレス確認");
        setSupportActionBar(toolbar);
        setupDrawer();

        findViewById(R.id.recheckButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableTemporarily(1000, v);
                checkPremiumStatus("confirm", true, withCancel);
            }
        });
    }

    @Override
    protected void onTmpEmailReceived(String tmpEmail) {
        ((TextView) findViewById(R.id.confirmMessage)).setText(tmpEmail
                + " に確認メールを送信しました。メールのリンクを開いて登録を完了してください。");
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "プレミアム メールアドレス確認", null);
        // Checking on every resume picks up a confirmation made in the mail app while this page
        // was in the background.
        checkPremiumStatus("confirm", true, withCancel);
    }
}
