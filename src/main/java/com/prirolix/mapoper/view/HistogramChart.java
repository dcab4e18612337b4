package com.prirolix.mapoper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The satellite-signal chart area of the map's signal panel; nothing feeds it bars yet. */
public class HistogramChart extends View {
    public HistogramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
