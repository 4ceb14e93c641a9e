/*
 * An activity that closes itself as soon as it is created, without showing anything.
 */
package com.cytavo.bellalert;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ManageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
