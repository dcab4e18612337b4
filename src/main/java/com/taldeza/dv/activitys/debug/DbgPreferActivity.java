package com.taldeza.dv.activitys.debug;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.debug.DebugSettingsFragment;

/**
 * Debug settings screen: hosts DebugSettingsFragment full screen. Opened from the preview and
 * test screens, and by the camera-info screen with extra type=send_log, which the fragment runs
 * as soon as its preferences are set up. An AppCompatActivity because the fragment is an androidx
 * PreferenceFragmentCompat (the app's own base activities are framework Activities).
 */
public class DbgPreferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment has no no-argument constructor, so the saved fragment state is not
        // restored; a fresh fragment is added every time.
        super.onCreate(null);
        String type = getIntent().getStringExtra("type");
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DebugSettingsFragment(type))
                .commit();
    }
}
