/*
 * An entry activity that records a non-fatal "launched" exception in Crashlytics, then forwards to
 * Home and finishes itself.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The exception is only recorded as a report and never thrown, so startup goes on
        // normally.
        FirebaseCrashlytics.getInstance().recordException(new Exception("launched from MainActivity"));
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
        finish();
    }
}
