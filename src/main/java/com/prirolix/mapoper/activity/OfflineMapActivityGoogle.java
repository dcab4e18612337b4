package com.prirolix.mapoper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

/**
 * Offline maps for the Google map type. The Google Maps SDK offers no offline downloads of its
 * own, so this screen only tells the user where offline areas are kept.
 */
public class OfflineMapActivityGoogle extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.offline_map_google_title);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.offline_map_google_tip);
        setContentView(text);
    }
}
