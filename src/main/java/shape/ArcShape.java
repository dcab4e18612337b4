package shape;

import android.graphics.Paint;

import geometry.ScreenPoint;

/**
 * An arc (or full circle at 360 degrees) for ArcDrawer: the outline is stroked in color with
 * strokeWidth; a non-zero fillColor also fills the sector. Angles are in degrees, clockwise from
 * 3 o'clock as on a Canvas.
 */
public class ArcShape {
    /** Paint.Style ordinal of the outline; 1 is STROKE. */
    public final int style;
    public float radius;
    public float sweepAngle;
    public float strokeWidth;
    public int color;
    public int fillColor;
    public ScreenPoint center;
    public float startAngle;

    public ArcShape(int style) {
        this.style = style;
    }

    public Paint.Style getPaintStyle() {
        return Paint.Style.values()[style];
    }
}
