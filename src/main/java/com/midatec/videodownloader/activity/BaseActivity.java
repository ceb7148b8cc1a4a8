/*
 * Gives each screen a SharedPreferences handle, set in onCreate, and maps the toolbar's home item
 * to back navigation.
 */
package com.midatec.videodownloader.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the app's default preferences and the toolbar's Up arrow.
 */
public class BaseActivity extends AppCompatActivity {

    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code that runs during the super call, such as restored
        // fragments, can already read prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }

    public void setupActionBar(ActionBar actionBar) {
        // Shows the Up arrow, whose clicks arrive as android.R.id.home below.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item as handled, so it is not passed on to other handlers.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
