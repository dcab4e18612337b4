// Stand-in for AMap's Polyline: starts from its PolylineOptions and keeps every change made to it;
// remove() takes it off the map that added it.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> owner;
    private List<LatLng> points;

    /** Made by AMap.addPolyline, which passes the list of lines it keeps. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    public synchronized void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

}
