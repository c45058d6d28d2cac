/*
 * Subclasses get a PrefManager in pref, built from the application context; it stays null until
 * super.onCreate has run.
 */
package com.drasato.mbctv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drasato.mbctv.helper.PrefManager;

/**
 * Gives an activity the app's stored settings.
 */
public class BaseActivity extends AppCompatActivity {

    protected PrefManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new PrefManager(getApplicationContext());
    }
}
