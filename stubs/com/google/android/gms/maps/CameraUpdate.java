// Stand-in for Google Maps' CameraUpdate: a camera change made by CameraUpdateFactory, which GoogleMap
// applies to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this change, for a map view of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float minZoom, float maxZoom) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom;
        if (bounds != null) {
            double south = bounds.southwest.latitude;
            double north = bounds.northeast.latitude;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            newTarget = new LatLng((south + north) / 2, bounds.southwest.longitude + lngSpan / 2);
            // Web Mercator: the whole world is 256 * 2^zoom pixels wide.
            double w = Math.max(1, (width > 0 ? width : 256) - 2 * padding);
            double h = Math.max(1, (height > 0 ? height : 256) - 2 * padding);
            double ySpan = mercatorY(north) - mercatorY(south);
            double zoomX = lngSpan > 0 ? log2(w * 360.0 / (256.0 * lngSpan)) : maxZoom;
            double zoomY = ySpan > 0 ? log2(h * 2 * Math.PI / (256.0 * ySpan)) : maxZoom;
            newZoom = (float) Math.min(zoomX, zoomY);
        }
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        // Tilt and bearing are kept after a bounds fit here, where Google Maps sets both to 0.
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
