package com.prirolix.mapoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prirolix.mapoper.Bean.DevGpsBean;

import java.util.List;

import geometry.ScreenPoint;

/**
 * The GPS dashboard over the video: a speed gauge (SpeedometerView) beside a ring with the driven
 * track (GpsView). The map operator feeds it the fixes; setCurrentPos follows playback.
 */
public class DashboardView extends FrameLayout {
    /** Holds the two gauges; side by side in portrait, stacked in landscape. */
    public LinearLayout contentView;
    public SpeedometerView speedometerView;
    public GpsView gpsView;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        speedometerView = new SpeedometerView(context, null);
        gpsView = new GpsView(context, null);
        contentView.addView(speedometerView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        contentView.addView(gpsView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLandscape(boolean landscape) {
        contentView.setOrientation(landscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int i = 0; i < contentView.getChildCount(); i++) {
            contentView.getChildAt(i).setLayoutParams(landscape
                    ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        contentView.requestLayout();
    }

    /**
     * Shows a list of fixes with the newest one current. The ring gets the fixes in metres east
     * and north of the first one.
     */
    public void setTrack(List<DevGpsBean> fixes) {
        if (fixes == null || fixes.isEmpty()) {
            return;
        }
        DevGpsBean first = fixes.get(0);
        double metresPerLng = 111320.0 * Math.cos(Math.toRadians(first.getLatitude()));
        ScreenPoint[] points = new ScreenPoint[fixes.size()];
        for (int i = 0; i < points.length; i++) {
            DevGpsBean fix = fixes.get(i);
            points[i] = new ScreenPoint((float) ((fix.getLongitude() - first.getLongitude()) * metresPerLng),
                    (float) ((fix.getLatitude() - first.getLatitude()) * 110540.0));
        }
        speedometerView.setValue(fixes);
        gpsView.setValue(points);
    }

    /** Makes the fix at this index of the last setTrack list the current one. */
    public void setCurrentPos(int index) {
        speedometerView.setCurrentPos(index);
        gpsView.setCurrentPos(index);
    }
}
