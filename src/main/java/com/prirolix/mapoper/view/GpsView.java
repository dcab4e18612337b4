/*
 * Draws a circular GPS gauge: a grey disc, a 300-degree ring and a "GPS" label, plus, once
 * setValue supplies a track, that track re-centred on the gauge and scaled to fit, with a marker
 * on the current point. onSizeChanged sets the radius and centre that fitPath reads. onDraw reruns
 * fitPath on every frame, so offsetPoints follows the latest size and track. setValue copies the
 * track and selects its last point, and setCurrentPos then moves the marker. Drawing goes through
 * the shared ArcDrawer in DrawerHolder, which is handed this view's canvas at the start of each
 * onDraw.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import geometry.ScreenPoint;

import com.taldeza.dv.aigz.R;

import drawer.ArcDrawer;
import drawer.DrawerHolder;

import shape.ArcShape;
import shape.TextShape;
import ea.TextureRenderView;

import util.AppSettings;

public class GpsView extends View {

    public String TAG = "GpsView";
    public float circleWidth = 2;
    public float padding = 20;
    public double startAngle = 180;
    public float radius;
    public int ringStep = 30;
    public float offsetX = 0;
    public float offsetY = 0;
    public ScreenPoint startPos;
    /**
     * Set by fitPath to the x and negated y of the track point farthest from pathCenter.
     */
    public ScreenPoint farthestPoint;//最远的点

    public TextureRenderView polyline;//轨迹
    public ScreenPoint[] pathPoints;//轨迹点
    /**
     * Rebuilt from pathPoints on each fitPath call, shifted so the bounding-box centre sits at 0,0
     * and then multiplied by scale; after setValue it stays null until a track of at least two
     * points is fitted.
     */
    public ScreenPoint[] offsetPoints;//平移并缩放后的轨迹点
    public ScreenPoint pathCenter;//轨迹中心点
    /**
     * Index into offsetPoints of the point drawn as the current-position marker.
     */
    public int currentIndex = 0;
    public ArcDrawer drawer;
    public double scale = 1;
    public ScreenPoint center = new ScreenPoint(0, 0);

    public GpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleWidth = getResources().getDimension(R.dimen.circle_width);
        padding = getResources().getDimension(R.dimen.padding);
        polyline = new TextureRenderView();
    }

    /**
     * Places a point on the ring's centre line at startAngle, stores it with y negated and reuses
     * the existing startPos object; at the default 180 degrees x is center.x minus (radius minus
     * half circleWidth).
     */
    private ScreenPoint getStartPos() {
        float x = (float) (center.x + (radius - circleWidth / 2) * Math.cos(Math.toRadians(startAngle)));
        float y = (float) (center.y + (radius - circleWidth / 2) * Math.sin(Math.toRadians(startAngle)));
        if (startPos == null) {
            startPos = new ScreenPoint(x, -y);
        }
        startPos.x = x;
        startPos.y = -y;
        return startPos;
    }

    /**
     * Does nothing for fewer than two points.
     */
    public final void fitPath() {
        if (pathPoints != null && pathPoints.length >= 2) {
            float maxX = pathPoints[0].x;
            float minX = pathPoints[0].x;
            float maxY = pathPoints[0].y;
            float minY = pathPoints[0].y;
            for (int i = 1; i < pathPoints.length; i++) {
                if (pathPoints[i].x > maxX) {
                    maxX = pathPoints[i].x;
                }
                if (pathPoints[i].x < minX) {
                    minX = pathPoints[i].x;
                }
                if (pathPoints[i].y > maxY) {
                    maxY = pathPoints[i].y;
                }
                if (pathPoints[i].y < minY) {
                    minY = pathPoints[i].y;
                }
            }
            // Midpoint of the bounding box; the offsets below are its negation, so every offset
            // point is relative to that centre.
            float centerX = (float) AppSettings.divide(maxX + minX, 2, 5);
            float centerY = (float) AppSettings.divide(maxY + minY, 2, 5);
            pathCenter = new ScreenPoint(centerX, centerY);
            Log.d(TAG, "gps路径中心点 " + pathCenter + "圆心 0,0");
            offsetX = (float) AppSettings.subtract(0, pathCenter.x, 5);
            offsetY = (float) AppSettings.subtract(0, pathCenter.y, 5);
            offsetPoints = new ScreenPoint[pathPoints.length];
            for (int i = 0; i < offsetPoints.length; i++) {
                offsetPoints[i] = new ScreenPoint(pathPoints[i].x + offsetX, pathPoints[i].y + offsetY);

            }

            // Distance is taken per axis as the larger of |dx| and |dy|, so the bound is a square
            // around the centre.
            float beyondDistance = 0;       //离轨迹中心最远的距离

            // Allowed half-extent of the track: 80% of the radius less the ring width, so radius
            // 200 and width 4 give 156.
            float limit = (float) (AppSettings.multiply(radius, 0.8f, 5) - circleWidth);
            farthestPoint = new ScreenPoint(0, 0);
            for (ScreenPoint p : pathPoints) {
                float distance = (float) AppSettings.subtract(pathCenter.x, p.x, 5);
                float distanceX = Math.abs(distance);
                float distanceY = (float) Math.abs(AppSettings.subtract(pathCenter.y, p.y, 5));
                float max = Math.max(distanceX, distanceY);
                if (max > beyondDistance) {
                    beyondDistance = max;
                    farthestPoint.x = p.x;
                    farthestPoint.y = -p.y;
                    Log.d(TAG, "最偏的点:" + farthestPoint + " 路径中心点:" + pathCenter);
                }
            }
            // If the division throws, scale keeps its value from the previous call, which is 1 at
            // first.
            try {
                double divide = AppSettings.divide(limit, (double) beyondDistance, 5);
                scale = divide;
            } catch (Exception e) {
            }
            // Tracks that must shrink get an extra 0.8 factor, while tracks that already fit are
            // enlarged to the limit: with limit 156, a half-extent of 312 gives 0.5 and then 0.4,
            // and 78 gives 2.
            if (scale < 1) {
                scale = AppSettings.multiply(scale, 0.8f, 5);
            }
            for (int i = 0; i < offsetPoints.length; i++) {
                offsetPoints[i].x = (float) AppSettings.multiply(offsetPoints[i].x, scale, 5);
                offsetPoints[i].y = (float) AppSettings.multiply(offsetPoints[i].y, scale, 5);

            }
            Log.d(TAG, "缩放比例:" + scale + " radius:" + radius + " beyondDistance:" + beyondDistance + " pos11 " + farthestPoint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius follows the width only and is truncated to whole pixels; width 500 with padding
        // 20 gives 230.
        radius = (int) (w / 2 - padding);
        center.x = w / 2;
        center.y = h / 2;
        // A quarter of the radius truncated to an int and used as the label's font size; a radius
        // of 230 gives 57.
        ringStep = (int) AppSettings.divide(radius, 4, 5);
        startPos = getStartPos();

        // Refits now that radius and centre are known, since a track set before layout was fitted
        // with the earlier radius.
        fitPath();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawer is shared, so its canvas must be reassigned before anything is drawn in this
        // frame.
        ArcDrawer mapper = DrawerHolder.INSTANCE.drawer;
        mapper.canvas = canvas;
        drawer = mapper;
        ArcShape arc3Entity = new ArcShape(1);
        arc3Entity.radius = radius + padding;
        arc3Entity.sweepAngle = 360;
        arc3Entity.strokeWidth = circleWidth;
        arc3Entity.color = getResources().getColor(R.color.bg_grey);
        arc3Entity.center = center;
        arc3Entity.startAngle = 0;
        arc3Entity.fillColor = getResources().getColor(R.color.bg_grey);
        drawer.draw(arc3Entity);
        // Ring at the inner radius; a 300-degree sweep leaves 60 degrees of it undrawn.
        arc3Entity = new ArcShape(1);
        arc3Entity.radius = radius;
        arc3Entity.sweepAngle = 300;
        arc3Entity.strokeWidth = circleWidth;
        arc3Entity.color = getResources().getColor(R.color.transparent_grey);
        arc3Entity.center = center;
        arc3Entity.startAngle = 304;
        drawer.draw(arc3Entity);


        TextShape textEntity = new TextShape();
        textEntity.text = "GPS";
        textEntity.fontSize = ringStep;
        textEntity.fontColor = Color.WHITE;
        textEntity.strokeColor = Color.WHITE;
        // Horizontally centred, one font size below the top padding.
        textEntity.setPosition(center.x, padding + textEntity.fontSize);
        drawer.drawText(textEntity);

        if (pathPoints == null) {
            return;
        }
        // Recomputed every frame from pathPoints, so offsetPoints never compounds an earlier
        // scaling.
        fitPath();
        // A single-point track is never fitted, so only the background, ring and label are drawn
        // for it.
        if (offsetPoints == null) {
            return;
        }
        polyline.points = offsetPoints;
        polyline.strokeWidth = 4;
        polyline.color = getResources().getColor(R.color.ddp_main_color);
        polyline.center = center;
        drawer.draw(polyline);
        //当前位置
        ScreenPoint pos2 = offsetPoints[currentIndex];
        // The marker centre set below is (pos.x + center.x, center.y - pos.y), so a positive
        // offset y is drawn above the gauge centre.
        float x = pos2.x + center.x;
        float y = pos2.y - center.y;
        // The 16-pixel main-colour disc is drawn first and the 8-pixel red disc on top of it, so
        // this order keeps the red dot visible.
        ArcShape arc3Entity1 = new ArcShape(1);
        arc3Entity1.radius = 16;
        arc3Entity1.sweepAngle = 360;
        arc3Entity1.strokeWidth = 4;
        arc3Entity1.color = getResources().getColor(R.color.ddp_main_color);
        arc3Entity1.center = new ScreenPoint(x, -y);
        arc3Entity1.startAngle = 0;
        arc3Entity1.fillColor = getResources().getColor(R.color.ddp_main_color);
        drawer.draw(arc3Entity1);
        arc3Entity1 = new ArcShape(1);
        arc3Entity1.radius = 8;
        arc3Entity1.sweepAngle = 360;
        arc3Entity1.strokeWidth = 4;
        arc3Entity1.color = Color.RED;
        arc3Entity1.center = new ScreenPoint(x, -y);
        arc3Entity1.startAngle = 0;
        arc3Entity1.fillColor = Color.RED;
        drawer.draw(arc3Entity1);

    }

    /**
     * Null or empty input is ignored and the old track stays. The points are copied into new
     * ScreenPoint objects and the marker moves to the last one; postInvalidate allows calling this
     * off the UI thread.
     */
    public void setValue(ScreenPoint[] posList) {
        if (posList == null || posList.length < 1) {
            return;
        }
        Log.i(TAG, "posList.length " + posList.length);
        currentIndex = posList.length - 1;
        pathPoints = new ScreenPoint[posList.length];
        for (int i = 0; i < posList.length; i++) {
            pathPoints[i] = new ScreenPoint(posList[i].x, posList[i].y);
        }
        offsetPoints = null;
        fitPath();
        requestLayout();
        postInvalidate();
    }

    /**
     * Must follow setValue, since it reads pathPoints.length; an index past the end is clamped to
     * the last point.
     */
    public void setCurrentPos(int posPos) {
        currentIndex = posPos;
        if (currentIndex >= pathPoints.length) {
            currentIndex = pathPoints.length - 1;
        }
        requestLayout();
        postInvalidate();
    }
}
