/*
 * A View that draws a round speed gauge through a shared ArcDrawer. onSizeChanged derives the
 * radius, center, tick size and text size from the view size. setValue stores a speed from a
 * DevGpsBean and schedules layout and redraw. onDraw paints a filled background circle, a fixed
 * arc, a mark arc whose sweep grows with speed, then the title, the speed number and the unit.
 * setCurrentPos relies on gpsList, which only setValue(List) fills.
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
import com.prirolix.mapoper.Bean.DevGpsBean;

import shape.ArcShape;
import shape.TextShape;

import drawer.ArcDrawer;
import drawer.DrawerHolder;

import java.util.List;

import util.AppSettings;

public class SpeedometerView extends View {

    public String TAG = "SpeedometerView";
    public ArcDrawer drawer;
    public ArcShape backgroundArc;
    public ArcShape valueArc;
    public ArcShape markArc;
    public TextShape textDrawer;

    /**
     * The speed at which the mark arc reaches its full 280-degree sweep.
     */
    public int maxAngle = 180;

    public int viewWidth = 0;
    public int viewHeight = 0;

    public float radius;
    public float circleWidth = 2;

    /**
     * The resource value read in the constructor overrides this default.
     */
    public float padding = 20;
    public double startAngle = 180;
    public double speed;

    public int tickRadius = 30;
    public int textSize = 0;
    /**
     * Starts at 40 and is rewritten in every onDraw after its old value has been used.
     */
    public float sweepAngle = 40;

    /**
     * 表盘中心点
     */
    public ScreenPoint center = new ScreenPoint(0, 0);
    /**
     * 起始点坐标
     */
    public ScreenPoint startPosition;

    public List<DevGpsBean> gpsList;

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenPoint point = new ScreenPoint(0, 0);
        point.set(0, 0);
        point.set(0, 0);
        // getDimension returns pixels, so all later geometry is in pixels.
        circleWidth = getResources().getDimension(R.dimen.circle_width);
        padding = getResources().getDimension(R.dimen.padding);

        backgroundArc = new ArcShape(1);
        valueArc = new ArcShape(1);
        markArc = new ArcShape(1);
        textDrawer = new TextShape();
    }

    /**
     * Returns the point on the circle at startAngle, one half stroke inside the radius, with y
     * negated. It reuses a single ScreenPoint. Example: startAngle 180 gives cos −1 and sin about
     * 0, so x = center.x − (radius − circleWidth/2) and y ≈ −center.y.
     */
    private ScreenPoint getStartPos() {
        float startX = (float) (center.x + (radius - circleWidth / 2) * Math.cos(Math.toRadians(startAngle)));
        float startY = (float) (center.y + (radius - circleWidth / 2) * Math.sin(Math.toRadians(startAngle)));
        if (startPosition == null) {
            startPosition = new ScreenPoint(startX, -startY);
        }
        startPosition.x = startX;
        startPosition.y = -startY;
        return startPosition;
    }

    public void setCurrentPos(int pos) {
        // pos indexes the list from the last setValue(List) call; without one, gpsList is null.
        setValue(gpsList.get(pos));
    }

    public void setValue(List<DevGpsBean> gpsList) {
        // A null or empty list leaves both the speed and the stored list unchanged.
        if (gpsList == null || gpsList.size() < 1) {
            return;
        }
        this.gpsList = gpsList;
        // The newest reading is taken to be the last element.
        setValue(gpsList.get(gpsList.size() - 1));
    }

    private void setValue(DevGpsBean data) {
        speed = data.getSpeed();
        requestLayout();
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The radius is half the width minus padding; only center.y depends on height. Example:
        // width 400 and padding 20 give radius 180, tickRadius 60 and textSize 90.
        radius = (float) AppSettings.subtract(AppSettings.divide(viewWidth, 2, 5), padding, 5);
        center.x = viewWidth / 2;
        center.y = viewHeight / 2;
        tickRadius = (int) AppSettings.divide(radius, 3, 5);
        textSize = (int) AppSettings.divide(radius, 2, 5);
        startPosition = getStartPos();
        Log.d(TAG, "calculationList");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawer is a shared instance, so it must get this call's canvas before any draw.
        drawer = DrawerHolder.INSTANCE.drawer;
        drawer.canvas = canvas;

        // This full 360-degree circle sits padding beyond the radius and is filled.
        backgroundArc.radius = radius + padding;
        backgroundArc.sweepAngle = 360;
        backgroundArc.strokeWidth = circleWidth;
        backgroundArc.color = getResources().getColor(R.color.bg_grey);
        backgroundArc.center = center;
        backgroundArc.startAngle = 0;
        backgroundArc.fillColor = getResources().getColor(R.color.bg_grey);

        drawer.drawArc(backgroundArc);

        valueArc.radius = radius;
        valueArc.sweepAngle = 300;
        valueArc.strokeWidth = circleWidth;
        valueArc.color = getResources().getColor(R.color.write);
        valueArc.center = center;
        valueArc.startAngle = 300;
        drawer.drawArc(valueArc);

        // 280 degrees of arc are spread over maxAngle units of speed
        float v = (float) AppSettings.multiply(
                (float) AppSettings.divide(
                        (280.0),
                        maxAngle,
                        5
                ),
                speed,
                5
        );
        // Example: maxAngle 180 and speed 90 give 280/180 × 90 = 140 degrees, drawn from 130
        // degrees inward of the radius by padding.
        markArc.radius = radius - padding;
        markArc.sweepAngle = v;
        markArc.strokeWidth = radius / 5;
        markArc.color = getResources().getColor(R.color.ddp_main_color);
        markArc.center = center;
        markArc.startAngle = 130;
        drawer.drawArc(markArc);

        String title = getResources().getString(R.string.speed);
        textDrawer.text = title;
        textDrawer.fontSize = tickRadius;
        textDrawer.fontColor = Color.WHITE;
        textDrawer.strokeColor = Color.WHITE;
        // The title is centered horizontally near the top, at y = tickRadius + padding.
        textDrawer.setPosition(center.x, tickRadius + padding);
        drawer.drawText(textDrawer);

        float currentRadius = radius;
        float innerRadius = currentRadius - circleWidth - sweepAngle;
        // Becomes radius/2.5 (72 for radius 180), which the next draw uses for innerRadius.
        sweepAngle = (float) AppSettings.divide(currentRadius, 2.5, 4);
        AppSettings.multiply(speed, AppSettings.divide(innerRadius, 1.0, 4), 4);

        // The speed is truncated toward zero, so 59.9 shows as 59.
        textDrawer.text = android.support.v4.media.LogMessages.startMessage("").append((int) speed).toString();
        textDrawer.fontSize = textSize;
        textDrawer.fontColor = Color.WHITE;
        textDrawer.strokeColor = Color.WHITE;
        textDrawer.setPosition(center.x, center.y);
        drawer.drawText(textDrawer);

        textDrawer.text = "Km/h";
        // The unit is drawn at half the number's font size, textSize/2 below the center.
        textDrawer.fontSize = textSize / 2;
        textDrawer.fontColor = Color.WHITE;
        textDrawer.strokeColor = Color.WHITE;
        textDrawer.setPosition(center.x, center.y + textSize / 2);
        drawer.drawText(textDrawer);
    }
}
