package com.prirolix.mapoper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirolix.mapoper.Bean.SatelliteSignalBean;

import java.util.ArrayList;
import java.util.List;

/** A satellite-signal chart of the map's signal panel (GPS and BeiDou rows). */
public class HistogramChart extends View {
    /** Signal strength (dB) drawn as a full-height bar. */
    private static final int MAX_RSSI = 60;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SatelliteSignalBean> signals = new ArrayList<>();
    private boolean refresh;

    public HistogramChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GREEN);
    }

    /** True makes the next draw use the signals last set; false keeps the chart empty. */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * One bar per satellite. The label row gets each satellite's number under its bar, the whole
     * row the number of satellites in view.
     */
    public void setSignals(ArrayList<SatelliteSignalBean> list, LinearLayout wholeRow, LinearLayout labelRow) {
        signals = list == null ? new ArrayList<SatelliteSignalBean>() : list;
        if (labelRow != null) {
            labelRow.removeAllViews();
            for (SatelliteSignalBean bean : signals) {
                TextView label = new TextView(getContext());
                label.setText(String.valueOf(bean.getNumber()));
                labelRow.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        if (wholeRow != null) {
            wholeRow.removeAllViews();
            TextView whole = new TextView(getContext());
            whole.setText(String.valueOf(signals.isEmpty() ? 0 : signals.get(0).getTotalSateCount()));
            wholeRow.addView(whole);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!refresh || signals.isEmpty()) {
            return;
        }
        float slot = (float) getWidth() / signals.size();
        int height = getHeight();
        for (int i = 0; i < signals.size(); i++) {
            int rssi = Math.max(0, Math.min(MAX_RSSI, signals.get(i).getRssi()));
            float top = height - height * rssi / (float) MAX_RSSI;
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, height, barPaint);
        }
    }
}
