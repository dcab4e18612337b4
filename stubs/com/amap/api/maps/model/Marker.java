// Stand-in for AMap's Marker: starts from its MarkerOptions and keeps every change made to it;
// remove() takes it off the map that added it.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private String snippet;
    private float rotateAngle;

    /** Made by AMap.addMarker, which passes the list of markers it keeps. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.snippet = options.getSnippet();
        this.rotateAngle = options.getRotateAngle();
    }

    public synchronized LatLng getPosition() {
        return position;
    }

    public synchronized void setPosition(LatLng position) {
        this.position = position;
    }

    public synchronized void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
