/*
 * Draws one dot per slide in a centred row, with the current slide's dot in the selected colour.
 * The banner calls d, which stores the count and position in the config and asks for a new measure
 * and a redraw. onMeasure and onDraw both work from those two numbers.
 */
package com.prirolix.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/** A row of dots under the banner, one per slide, the current one in the selected colour. */
public class CircleIndicator extends View {
    private final IndicatorConfig config = new IndicatorConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius and gap are 3 and 6 dp, so at density 2 they are 6 and 12 px.
        radius = 3 * density;
        space = 6 * density;
    }

    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    public View getIndicatorView() {
        return this;
    }

    /** The banner has count slides and shows the one at position. */
    public void d(int count, int position) {
        config.count = count;
        config.currentPosition = position;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = config.count;
        // The row is count dots plus count-1 gaps: 3 dots at density 2 give 3*12 + 2*12 = 60 px,
        // and zero or fewer dots give 0.
        int width = count <= 0 ? 0 : (int) (count * 2 * radius + (count - 1) * space);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (2 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A colour resource of 0 falls back to a translucent white for the other dots and an
        // opaque white for the current one.
        int normal = config.g != 0 ? ContextCompat.getColor(getContext(), config.g) : 0x88FFFFFF;
        int selected = config.h != 0 ? ContextCompat.getColor(getContext(), config.h) : 0xFFFFFFFF;
        float width = config.count * 2 * radius + (config.count - 1) * space;
        // x starts at the first dot's centre, so the row sits centred in whatever width the parent
        // granted.
        float x = (getWidth() - width) / 2 + radius;
        for (int i = 0; i < config.count; i++) {
            paint.setColor(i == config.currentPosition ? selected : normal);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
            x += 2 * radius + space;
        }
    }
}
