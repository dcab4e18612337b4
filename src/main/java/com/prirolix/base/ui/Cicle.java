/*
 * Paints a filled red circle, centred and as large as fits the view.
 */
package com.prirolix.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The red dot that marks something new (an update, an unread prompt): a filled red circle. */
public class Cicle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Cicle(Context context) {
        this(context, null);
    }

    public Cicle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so a 20 by 30 px view gets a radius of 10 and the
        // dot never crosses an edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
