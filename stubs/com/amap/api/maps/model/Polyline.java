// Stand-in for AMap's Polyline: starts from its PolylineOptions and keeps every change made to it;
// remove() takes it off the map that added it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private static int nextId;

    private final String id;
    private final Collection<Polyline> owner;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;

    /** Made by AMap.addPolyline, which passes the list of lines it keeps. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        synchronized (Polyline.class) {
            this.id = "Polyline" + (nextId++);
        }
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public synchronized List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public synchronized void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
