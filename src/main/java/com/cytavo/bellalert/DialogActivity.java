package com.cytavo.bellalert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by a push when the "conf/alertMode" setting is "0": shows the pushed message
 * (extra "pushMessage") with a button to the screen the push is about (extra "pushType":
 * "MonthlyReport" opens the calendar, any other type the notice list) and a close button.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);

        String message = getIntent().getStringExtra("pushMessage");
        final String pushType = getIntent().getStringExtra("pushType");
        ((TextView) findViewById(R.id.pushMessage)).setText(message);

        findViewById(R.id.openButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class<?> screen = "MonthlyReport".equals(pushType) ? AlertCalendar.class : AlertNotification.class;
                startActivity(new Intent(DialogActivity.this, screen));
                finish();
            }
        });
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
