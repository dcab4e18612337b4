// Stand-in for AMap's OfflineMapActivity (offline map downloads need the native SDK): a plain
// screen that says offline maps are not available here.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText("Offline maps are not available in this build.");
        setContentView(text);
    }
}
