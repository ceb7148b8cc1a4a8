package com.midatec.videodownloader.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.downloads.SettingsFragment;

import androidx.fragment.app.FragmentTransaction;

import com.midatec.videodownloader.R;

/**
 * This activity is basically for making a toolbar, the preferences are shown
 * on a fragment.
 */
public class MySettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewById can find the toolbar.
        setContentView(R.layout.my_settings_activity);

        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(R.string.settings);

        // The preferences live in this fragment. The activity only supplies the toolbar and the
        // content_frame container. A recreated activity gets its fragment back from the state.
        if (savedInstanceState == null) {
            fragment = new SettingsFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
    }
}
