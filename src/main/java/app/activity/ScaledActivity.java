/*
 * Scales layouts to a fixed design size by rewriting the xdpi of display metrics each time
 * resources are fetched. The design config is created lazily on first use and defaults to (true,
 * 720).
 */
package app.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;

import base.RootActivity;

import com.bumptech.glide.manager.g_2;

public class ScaledActivity extends RootActivity {
    public Pair<Boolean, Integer> designConfig;
    public final Pair<Boolean, Integer> getDesignConfig() {
        if(designConfig == null) {
            designConfig = new Pair<>(true, 720);
        }
        return designConfig;
    }


    // Sets xdpi from the screen side in pixels and the design size
    @Override public final Resources getResources() {
        // Orientation is read from the application context's configuration. When first is true,
        // the width is used in portrait and the height in landscape; when false, the reverse. xdpi
        // becomes that side times 72 over designSize: a 1080 px side with 720 gives 108. The
        // metrics come from g_2.p(resources), and the new value is passed to g_2.s.
        Resources resources;
        if (getApplicationContext().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
            if (getDesignConfig().first) {
                resources = super.getResources();
                int designSize = getDesignConfig().second;
                DisplayMetrics metrics = g_2.p(resources);
                g_2.s(metrics.xdpi = metrics.widthPixels * 72f / designSize);
            } else {
                resources = super.getResources();
                int designSize = getDesignConfig().second;
                DisplayMetrics metrics = g_2.p(resources);
                g_2.s(metrics.xdpi = metrics.heightPixels * 72f / designSize);
            }
        } else {
            if (getDesignConfig().first) {
                resources = super.getResources();
                int designSize = getDesignConfig().second;
                DisplayMetrics metrics = g_2.p(resources);
                g_2.s(metrics.xdpi = metrics.heightPixels * 72f / designSize);
            } else {
                resources = super.getResources();
                int designSize = getDesignConfig().second;
                DisplayMetrics metrics = g_2.p(resources);
                g_2.s(metrics.xdpi = metrics.widthPixels * 72f / designSize);
            }
        }
        return resources;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
