/*
 * Draws arcs, track lines and outlined text on whatever canvas the caller stored in the public
 * field, so that field must be set before any draw call. One Paint and one RectF are reused across
 * calls, so each method sets every paint property it relies on before drawing.
 */
package drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import ea.TextureRenderView;
import shape.ArcShape;
import shape.TextShape;

/** Draws the dashboard shapes on the canvas the view hands it at the start of each onDraw. */
public class ArcDrawer {
    public Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public void drawArc(ArcShape arc) {
        oval.set(arc.center.x - arc.radius, arc.center.y - arc.radius, arc.center.x + arc.radius, arc.center.y + arc.radius);
        // A fill colour of 0 means no fill; otherwise a filled wedge that includes the centre is
        // drawn first, and the outline goes over it.
        if (arc.fillColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arc.fillColor);
            canvas.drawArc(oval, arc.startAngle, arc.sweepAngle, true, paint);
        }
        paint.setStyle(arc.getPaintStyle());
        paint.setStrokeWidth(arc.strokeWidth);
        paint.setColor(arc.color);
        canvas.drawArc(oval, arc.startAngle, arc.sweepAngle, false, paint);
    }

    public void draw(ArcShape arc) {
        drawArc(arc);
    }

    public void draw(TextureRenderView line) {
        // A path needs at least two points; null or shorter arrays draw nothing.
        if (line.points == null || line.points.length < 2) {
            return;
        }
        Path path = new Path();
        // Screen y grows downward, so point y values are subtracted from the centre.
        path.moveTo(line.center.x + line.points[0].x, line.center.y - line.points[0].y);
        for (int i = 1; i < line.points.length; i++) {
            path.lineTo(line.center.x + line.points[i].x, line.center.y - line.points[i].y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.strokeWidth);
        paint.setColor(line.color);
        canvas.drawPath(path, paint);
    }

    public void drawText(TextShape text) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(text.fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(text.fontColor);
        canvas.drawText(text.text, text.x, text.y, paint);
        // The same text is drawn a second time as a 1 px stroke in strokeColor, which outlines the
        // filled glyphs.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(text.strokeColor);
        canvas.drawText(text.text, text.x, text.y, paint);
    }
}
