// Stand-in for AMap's Marker: starts from its MarkerOptions and keeps every change made to it;
// remove() takes it off the map that added it.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private static int nextId;

    private final String id;
    private final Collection<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private boolean visible;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker, which passes the list of markers it keeps. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        synchronized (Marker.class) {
            this.id = "Marker" + (nextId++);
        }
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.rotateAngle = options.getRotateAngle();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public synchronized LatLng getPosition() {
        return position;
    }

    public synchronized void setPosition(LatLng position) {
        this.position = position;
    }

    public synchronized float getRotateAngle() {
        return rotateAngle;
    }

    public synchronized void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
