package com.prirolix.mapoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A satellite-signal chart of the map's signal panel (GPS and BeiDou rows). */
public class HistogramChart extends View {
    public HistogramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
