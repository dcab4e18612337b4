package com.prirolix.mapoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The speed figure of the map's info panel, in km/h or mph. Speeds arrive in km/h. */
public class DashboardView4 extends TextView {
    private boolean km = true;

    public DashboardView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKm(boolean km) {
        this.km = km;
    }

    public void setVelocity(int kmPerHour) {
        setText(km ? kmPerHour + " km/h" : Math.round(kmPerHour / 1.609344) + " mph");
    }
}
