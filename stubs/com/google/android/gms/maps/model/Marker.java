// Stand-in for Google Maps' Marker: starts from its MarkerOptions and keeps every change made to it;
// remove() takes it off the map that added it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;

    /** Made by GoogleMap.addMarker, which passes the list of markers it keeps. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public synchronized void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
