/*
 * Draws a vehicle track on an AMap map and moves a marker along it. Live fixes are converted from
 * GPS coordinates and appended one at a time, while addPolyline replaces everything with a
 * recorded track. The fixes and points lists grow in step, so one index names both a fix and its
 * map point, and showIndex moves the marker and the dashboard to that index. Playback posts the
 * step runnable on a main-thread handler with delays taken from the fix times, and startMove hands
 * a time window of the track to a SmoothMoveMarker.
 */
package amap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.util.ArrayList;
import java.util.List;

import map.SmoothMoveManager;
import mapinterface.MapOperator;
import mapinterface.MapReadyCallback;
import mapinterface.MoveCallback;

/**
 * The AMap side of MapManager. AMap draws in GCJ-02: live fixes come from the camera in WGS-84 and
 * are converted here; recorded tracks arrive already converted by the protocol's getGpsList. Live
 * fixes extend a line behind the car marker; a recorded track is drawn whole and its marker
 * follows playback (seekTo, then play steps through the fixes at their own pace).
 */
public final class AmapOperator extends SmoothMoveManager implements MapOperator {
    private static final int TRACK_COLOR = 0xFF1E88E5;

    public final MyMapView mapView;
    public final Activity activity;
    public final AMap map;
    public DashboardView dashboardView;
    public MapReadyCallback readyCallback;

    /**
     * The main-looper handler makes playback steps run on the UI thread, where the marker and
     * dashboard are changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept parallel to points: entry i of each list describes the same fix, and clear and release
     * empty both together.
     */
    private final List<DevGpsBean> fixes = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();
    private Marker marker;
    private Polyline polyline;
    private SmoothMoveMarker mover;
    /**
     * Position of the marker in fixes; showIndex sets it, and step delays are measured from it.
     */
    private int index;
    private boolean playing;

    /**
     * Advances one fix and, if a later fix exists, reposts itself after the time gap to that fix,
     * clamped to 0 for out-of-order times. With fix times 0, 400 and 1000, play waits 400, shows
     * fix 1, waits 600, shows fix 2 and stops.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!playing || index + 1 >= fixes.size()) {
                return;
            }
            showIndex(index + 1);
            if (index + 1 < fixes.size()) {
                handler.postDelayed(this, Math.max(0, fixes.get(index + 1).getTime() - fixes.get(index).getTime()));
            }
        }
    };

    public AmapOperator(MyMapView mapView, Activity activity) {
        this.mapView = mapView;
        this.activity = activity;
        this.map = mapView.getMapViewGaud().getMap();
    }

    /**
     * A new CoordinateConverter is built for each call, converting GPS latitude and longitude into
     * the map's coordinates.
     */
    private LatLng toMap(double latitude, double longitude) {
        return new CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latitude, longitude)).convert();
    }

    @Override
    public void bindDashboardView(DashboardView dashboardView) {
        this.dashboardView = dashboardView;
    }

    /** AMap is ready as soon as its view exists; MapManager reports that itself. */
    @Override
    public void setOnMapReadyCallback(MapReadyCallback callback) {
        this.readyCallback = callback;
    }

    @Override
    public void clear() {
        // Pausing first removes any posted step before the lists it reads are emptied.
        pause();
        if (mover != null) {
            mover.destroy();
            mover = null;
        }
        // map.clear removes every overlay, so the marker and polyline references are dropped
        // rather than removed one by one.
        map.clear();
        marker = null;
        polyline = null;
        fixes.clear();
        points.clear();
        index = 0;
    }

    @Override
    public void updateLocation(DevGpsBean bean) {
        LatLng point = toMap(bean.getLatitude(), bean.getLongitude());
        fixes.add(bean);
        points.add(point);
        // The first live fix creates the polyline and marker; later fixes reuse them and reset the
        // whole point list each time.
        if (polyline == null) {
            polyline = map.addPolyline(new PolylineOptions().addAll(points).color(TRACK_COLOR));
        } else {
            polyline.setPoints(points);
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.defaultMarker()));
        } else {
            marker.setPosition(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(point));
        // With index on the newest fix, play finds no later fix and posts nothing.
        index = fixes.size() - 1;
        if (dashboardView != null) {
            dashboardView.setTrack(fixes);
        }
    }

    @Override
    public void addPolyline(List<DevGpsBean> list) {
        // Replaces any current track; a null or empty list leaves the map cleared. Points in this
        // method are used as given, with no conversion.
        clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (DevGpsBean bean : list) {
            LatLng point = new LatLng(bean.getLatitude(), bean.getLongitude());
            fixes.add(bean);
            points.add(point);
            bounds.include(point);
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points).color(TRACK_COLOR));
        marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.defaultMarker()));
        // Fits the whole track in view with 50 px of padding.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        if (dashboardView != null) {
            dashboardView.setTrack(fixes);
        }
        // Playback starts from the first fix, so a later play walks the track from its beginning.
        showIndex(0);
    }

    /**
     * i must be a valid index into points; the dashboard receives the same index.
     */
    private void showIndex(int i) {
        index = i;
        if (marker != null) {
            marker.setPosition(points.get(i));
        }
        if (dashboardView != null) {
            dashboardView.setCurrentPos(i);
        }
    }

    @Override
    public void pause() {
        playing = false;
        handler.removeCallbacks(step);
    }

    @Override
    public void play() {
        // Any posted step is removed first, so calling play twice never runs two chains. At the
        // last fix, playing is set but nothing is posted until a seek moves back.
        if (fixes.isEmpty()) {
            return;
        }
        playing = true;
        handler.removeCallbacks(step);
        if (index + 1 < fixes.size()) {
            handler.postDelayed(step, Math.max(0, fixes.get(index + 1).getTime() - fixes.get(index).getTime()));
        }
    }

    @Override
    public void release() {
        pause();
        stop();
        if (mover != null) {
            mover.destroy();
            mover = null;
        }
        map.clear();
        marker = null;
        polyline = null;
        fixes.clear();
        points.clear();
    }

    /** The last fix at or before time; the first fix when time is earlier than all of them. */
    @Override
    public void seekTo(long time) {
        if (fixes.isEmpty()) {
            return;
        }
        // A linear scan that stops at the first later fix, so it expects fixes in ascending time
        // order. For times 0, 10 and 20, seek 15 gives index 1, seek 25 gives 2 and seek -5 gives
        // 0.
        int found = 0;
        for (int i = 0; i < fixes.size(); i++) {
            if (fixes.get(i).getTime() <= time) {
                found = i;
            } else {
                break;
            }
        }
        showIndex(found);
        // While playing, play reposts the step from the new index, using the gap to the next fix.
        if (playing) {
            play();
        }
    }

    /**
     * One leg of a smooth move: the marker glides over the track fixes recorded between the leg's
     * first and last point times, taking duration seconds, then the callback hears it finished.
     */
    @Override
    public void startMove(String infoWindowContent, List<MapLatLng> legPoints, int duration, int startIndex, final MoveCallback callback) {
        // Only the first and last leg times are used, as an inclusive window. With a window of 100
        // to 300 and fixes at 50, 100, 200, 300 and 400, the path holds three points.
        final List<LatLng> path = new ArrayList<>();
        if (legPoints != null && !legPoints.isEmpty()) {
            long from = legPoints.get(0).getTime();
            long to = legPoints.get(legPoints.size() - 1).getTime();
            for (int i = 0; i < fixes.size(); i++) {
                long t = fixes.get(i).getTime();
                if (t >= from && t <= to) {
                    path.add(points.get(i));
                }
            }
        }
        // A leg that covers fewer than two track points finishes at once without touching the
        // marker.
        if (path.size() < 2) {
            callback.onMoveFinished();
            return;
        }
        // One SmoothMoveMarker is reused across legs until clear or release destroys it.
        if (mover == null) {
            mover = new SmoothMoveMarker(map);
        }
        mover.setPoints(path);
        mover.setTotalDuration(duration);
        mover.getMarker().setSnippet(infoWindowContent);
        mover.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double distance) {
                // The listener reports the distance still to travel, and a value of zero or less
                // is taken as the end of the leg.
                if (distance <= 0) {
                    callback.onMoveFinished();
                }
            }
        });
        mover.startSmoothMove();
    }
}
