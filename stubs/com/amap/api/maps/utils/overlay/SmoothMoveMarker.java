// Stand-in for AMap's SmoothMoveMarker: moves a marker along a list of points over a set time,
// stepping on the main looper, and reports the distance still to go.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    public interface MoveListener {
        /** Called on the main thread after each step with the metres left; 0 at the end. */
        void move(double distance);
    }

    private static final long STEP_MS = 50;

    private final AMap map;
    /**
     * Steps run on the main looper, so the listener hears on the main thread, unlike AMap's
     * SmoothMoveMarker, which calls it from a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<>();
    private double[] legStart = new double[0];
    private double totalDistance;
    private long totalMillis = 5000;
    private long startTime;
    private long pausedAt = -1;
    private Marker marker;
    private MoveListener listener;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    /** Sets the path and puts the marker at its first point; any move in progress stops. */
    public synchronized void setPoints(List<LatLng> points) {
        stopMove();
        pausedAt = -1;
        this.points = new ArrayList<>(points);
        legStart = new double[this.points.size()];
        totalDistance = 0;
        for (int i = 1; i < this.points.size(); i++) {
            legStart[i] = totalDistance + distance(this.points.get(i - 1), this.points.get(i));
            totalDistance = legStart[i];
        }
        if (!this.points.isEmpty()) {
            Marker m = getMarker();
            m.setPosition(this.points.get(0));
            if (this.points.size() > 1) {
                m.setRotateAngle(rotateAngle(this.points.get(0), this.points.get(1)));
            }
        }
    }

    public synchronized void setTotalDuration(int seconds) {
        totalMillis = Math.max(1, seconds) * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }

    /** Starts the move, or resumes it after stopMove. */
    public synchronized void startSmoothMove() {
        if (points.size() < 2) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        startTime = pausedAt >= 0 ? now - pausedAt : now;
        pausedAt = -1;
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** Pauses where the marker is; startSmoothMove goes on from there. */
    public synchronized void stopMove() {
        if (handler.hasCallbacks(step)) {
            handler.removeCallbacks(step);
            pausedAt = SystemClock.uptimeMillis() - startTime;
        }
    }

    public synchronized Marker getMarker() {
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor).anchor(0.5f, 0.5f)
                    .position(points.isEmpty() ? null : points.get(0)));
        }
        return marker;
    }

    public synchronized void removeMarker() {
        handler.removeCallbacks(step);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public void destroy() {
        removeMarker();
        listener = null;
    }

    private void advance() {
        double left;
        synchronized (this) {
            if (points.size() < 2 || marker == null) {
                return;
            }
            double fraction = Math.min(1.0, (SystemClock.uptimeMillis() - startTime) / (double) totalMillis);
            double travelled = totalDistance * fraction;
            int leg = 1;
            while (leg < points.size() - 1 && legStart[leg] < travelled) {
                leg++;
            }
            LatLng from = points.get(leg - 1);
            LatLng to = points.get(leg);
            double legLength = legStart[leg] - legStart[leg - 1];
            double t = legLength > 0 ? (travelled - legStart[leg - 1]) / legLength : 1.0;
            t = Math.max(0.0, Math.min(1.0, t));
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * t,
                    from.longitude + (to.longitude - from.longitude) * t));
            marker.setRotateAngle(rotateAngle(from, to));
            // The move lasts the whole duration even when the path has no length; 0 is reported
            // only at the end.
            if (fraction >= 1.0) {
                left = 0;
            } else {
                handler.postDelayed(step, STEP_MS);
                left = totalDistance - travelled;
                if (left <= 0) {
                    return;
                }
            }
        }
        MoveListener l = listener;
        if (l != null) {
            l.move(left);
        }
    }

    /** Heading from a to b as a marker angle: degrees counter-clockwise from north. */
    private static float rotateAngle(LatLng a, LatLng b) {
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
        return (float) ((360.0 - bearing) % 360.0);
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
