/*
 * Draws a device's GPS track on a Google map and replays it. Live fixes arrive one at a time
 * through updateLocation, and a recorded track arrives whole through addPolyline. Both fill the
 * same parallel fixes and points lists, which the marker, the polyline and the bound DashboardView
 * read by index. Replay runs on a main-looper Handler that steps index forward with delays taken
 * from the gaps between fix times, and seekTo and pause move or stop that chain. startMove
 * animates a separate marker along the part of the track that a leg covers.
 */
package googlemap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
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
 * The Google Maps side of MapManager, with the same behaviour as AmapOperator. Fixes and tracks are
 * drawn as the protocol gives them (live fixes as the camera sends them, recorded tracks as
 * getGpsList converted them), without a conversion of its own. The map arrives asynchronously: the ready callback fires
 * once it is there, and until then fixes and tracks are not drawn.
 */
public final class GoogleMapOperator extends SmoothMoveManager implements MapOperator {
    /**
     * Opaque ARGB colour of the track polyline, used for live and recorded tracks alike.
     */
    private static final int TRACK_COLOR = 0xFF1E88E5;

    public final MyMapView mapView;
    public final Activity activity;
    public GoogleMap map;
    public DashboardView dashboardView;
    public MapReadyCallback readyCallback;

    /**
     * Replay and leg steps are all posted here, so they run on the main thread, where the map
     * objects are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * fixes and points are parallel: entry i of points is fix i as a LatLng, and index points into
     * both.
     */
    private final List<DevGpsBean> fixes = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();
    private Marker marker;
    private Polyline polyline;
        /**
         * Position of the fix the marker shows; replay continues from index + 1.
         */
        private int index;
    private boolean playing;

    /**
     * One replay step moves to the next fix, then schedules itself again after the time gap to the
     * fix after that. With fix times 1000, 4000 and 4500 at index 0, it shows fix 1 and then waits
     * 500 ms. Math.max keeps a backwards time gap from giving a negative delay. At the last fix
     * the chain simply ends, while playing stays true.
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

    public GoogleMapOperator(MyMapView mapView, Activity activity) {
        this.mapView = mapView;
        this.activity = activity;
        // Until onMapReady runs, map is null and updateLocation and addPolyline draw nothing.
        // readyCallback is read only at that moment, so a callback set afterwards is never called.
        mapView.getMapViewGoogle().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (readyCallback != null) {
                    readyCallback.onMapReady();
                }
            }
        });
    }

    /**
     * Wraps the coordinates unchanged into a LatLng.
     */
    private LatLng toMap(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    @Override
    public void bindDashboardView(DashboardView dashboardView) {
        this.dashboardView = dashboardView;
    }

    @Override
    public void setOnMapReadyCallback(MapReadyCallback callback) {
        this.readyCallback = callback;
    }

    @Override
    public void clear() {
        // Cancels a pending step so that replay of the old track cannot run on over whatever track
        // is loaded next.
        pause();
        if (map != null) {
            // map.clear() removes the marker and the polyline from the map; the references are
            // dropped below so that the next draw adds fresh ones.
            map.clear();
        }
        marker = null;
        polyline = null;
        fixes.clear();
        points.clear();
        index = 0;
    }

    @Override
    public void updateLocation(DevGpsBean bean) {
        if (map == null) {
            return;
        }
        LatLng point = toMap(bean.getLatitude(), bean.getLongitude());
        fixes.add(bean);
        points.add(point);
        if (polyline == null) {
            polyline = map.addPolyline(new PolylineOptions().addAll(points).color(TRACK_COLOR));
        } else {
            // setPoints replaces the whole line with every point received so far.
            polyline.setPoints(points);
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.defaultMarker()));
        } else {
            marker.setPosition(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(point));
        // index follows the newest fix, so play() during live tracking has nothing ahead to step
        // to.
        index = fixes.size() - 1;
        if (dashboardView != null) {
            dashboardView.setTrack(fixes);
        }
    }

    @Override
    public void addPolyline(List<DevGpsBean> list) {
        // Any earlier track, live or recorded, is dropped before the new one is drawn.
        clear();
        if (map == null || list == null || list.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (DevGpsBean bean : list) {
            LatLng point = toMap(bean.getLatitude(), bean.getLongitude());
            fixes.add(bean);
            points.add(point);
            bounds.include(point);
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points).color(TRACK_COLOR));
        marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.defaultMarker()));
        // Fits the camera to the whole track with 50 px of padding on each side.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        if (dashboardView != null) {
            dashboardView.setTrack(fixes);
        }
        // Replay starts from the first fix, where the marker was placed.
        showIndex(0);
    }

    /**
     * i must be a valid index into points; callers pass 0, an index + 1 below the size, or a
     * seekTo result.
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
        if (fixes.isEmpty()) {
            return;
        }
        playing = true;
        // Removing the step before posting keeps repeated play() calls from running two step
        // chains at once.
        handler.removeCallbacks(step);
        // At the last fix nothing is scheduled, but playing stays true, so a later seekTo to an
        // earlier fix resumes replay.
        if (index + 1 < fixes.size()) {
            handler.postDelayed(step, Math.max(0, fixes.get(index + 1).getTime() - fixes.get(index).getTime()));
        }
    }

    @Override
    public void release() {
        pause();
        stop();
        // Drops every pending runnable on the handler, including startMove leg steps, which
        // pause() alone does not cancel.
        handler.removeCallbacksAndMessages(null);
        if (map != null) {
            map.clear();
        }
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
        // A linear scan that relies on fixes being in ascending time order, since it stops at the
        // first later fix. With times 10, 20 and 30, seeking 25 gives index 1 and seeking 5 gives
        // index 0.
        int found = 0;
        for (int i = 0; i < fixes.size(); i++) {
            if (fixes.get(i).getTime() <= time) {
                found = i;
            } else {
                break;
            }
        }
        showIndex(found);
        // While replaying, play() restarts the timer from the new position.
        if (playing) {
            play();
        }
    }

    /**
     * One leg of a smooth move: the marker steps over the track fixes recorded between the leg's
     * first and last point times, evenly over duration seconds, then the callback hears it
     * finished.
     */
    @Override
    public void startMove(final String infoWindowContent, List<MapLatLng> legPoints, int duration, int startIndex, final MoveCallback callback) {
        final List<LatLng> path = new ArrayList<>();
        if (legPoints != null && !legPoints.isEmpty()) {
            long from = legPoints.get(0).getTime();
            long to = legPoints.get(legPoints.size() - 1).getTime();
            // Fixes whose times fall between the leg's first and last point times, both ends
            // included, pick the track points the leg marker visits.
            for (int i = 0; i < fixes.size(); i++) {
                long t = fixes.get(i).getTime();
                if (t >= from && t <= to) {
                    path.add(points.get(i));
                }
            }
        }
        // With fewer than two points there is nothing to animate, so the callback is told at once.
        if (map == null || path.size() < 2) {
            callback.onMoveFinished();
            return;
        }
        final Marker legMarker = map.addMarker(new MarkerOptions().position(path.get(0)).snippet(infoWindowContent));
        // duration counts as at least one second and is split over the gaps between path points: 3
        // seconds over 4 points gives 1000 ms per step.
        final long stepMs = Math.max(1, duration) * 1000L / (path.size() - 1);
        // The first step is posted without delay, so the marker moves to path point 1 at once.
        // Each later step waits stepMs, and the leg marker is removed before the callback runs.
        handler.post(new Runnable() {
            int next = 1;

            @Override
            public void run() {
                legMarker.setPosition(path.get(next));
                next++;
                if (next < path.size()) {
                    handler.postDelayed(this, stepMs);
                } else {
                    legMarker.remove();
                    callback.onMoveFinished();
                }
            }
        });
    }
}
