/*
 * Acts as a single shared facade between the map screen and one of two map back ends. init stores
 * the view, activity and modes, attaches the click and toggle listeners, and builds a
 * GoogleMapOperator when mapType is 3 or an AmapOperator otherwise. The operator is held as a
 * SmoothMoveManager and cast to MapOperator for each delegated call. updateLocation filters
 * incoming GPS fixes, refreshes the widgets on the view and then forwards the fix. Most other
 * methods just delegate and do nothing while the operator is null, which is the case before init
 * and after release.
 */
package map;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.taldeza.dv.aigz.R;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.activity.OfflineMapActivityGoogle;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import java.util.List;

import util.AppSettings;
import mapinterface.ContentModelListener;
import mapinterface.MapOperator;
import mapinterface.MapReadyCallback;
import mapinterface.OfflineMapCallback;
import amap.AmapOperator;
import googlemap.GoogleMapOperator;

public final class MapManager implements MapOperator {
    /**
     * Stays -1 until init. A value of 3 selects the Google back end and any other value selects
     * Amap, while openOfflineMap acts only on 1 and 3.
     */
    public int mapType = -1;
    /**
     * A value of 2 is playback mode, in which updateLocation drops live fixes.
     */
    public int gpsType = -1;
    /**
     * The last accepted fix; a new fix with the same time is skipped.
     */
    public DevGpsBean lastGps;
    public MyMapView mapView;
    public SmoothMoveManager mapOperator;
    public Activity activity;
    public MapReadyCallback mapReadyCallback;
    public ContentModelListener contentToggleListener;
    public OfflineMapCallback offlineMapCallback;
    /**
     * Created lazily by getInstance without any locking.
     */
    public static MapManager instance;

    public final void init(MyMapView myMapView, DashboardView dashboardView, Activity activity, int mapType, int contentModel, int gpsType) {
        Log.d("MapManager", "地图管理初始化");
        Log.d("MapManager", "MapManager init() setOnMapReadyCallback");
        mapView = myMapView;
        this.mapType = mapType;
        this.gpsType = gpsType;
        this.activity = activity;
        if (myMapView != null) {
            myMapView.setContentModel(contentModel);
            myMapView.setMapType(this.mapType);
            myMapView.setGpsModel(this.gpsType);
            myMapView.getOfflineMap().setOnClickListener(new OfflineMapClickListener(this));
            myMapView.setOnContentModelToggleListener(new ContentModelToggleListener(this));
        }
        // With Amap, the ready callback fires immediately and only if it was set before init. With
        // Google, the callback is handed to the operator instead. Either way,
        // setOnMapReadyCallback has to come before init to be used.
        if (mapType != 3) {
            myMapView.getToggleContent().setVisibility(View.VISIBLE);
            mapOperator = new AmapOperator(myMapView, activity);
            MapReadyCallback mapReadyCallback = this.mapReadyCallback;
            if (mapReadyCallback != null) {
                mapReadyCallback.onMapReady();
            }
        } else {
            mapOperator = new GoogleMapOperator(myMapView, activity);
            Log.d("MapManager", "MapManager init() mapOper.setOnMapReadyCallback");
            ((MapOperator) mapOperator).setOnMapReadyCallback(this.mapReadyCallback);
            myMapView.getToggleContent().setVisibility(View.GONE);
        }
        ((MapOperator) mapOperator).bindDashboardView(dashboardView);
    }

    /**
     * Creates the shared instance on first use and returns the same object afterwards.
     */
    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    @Override
    public final void bindDashboardView(DashboardView dashboardView) {
        if (mapOperator != null) {
            Log.d("MapManager", "dashboardView bindDashboardView");
            ((MapOperator) mapOperator).bindDashboardView(dashboardView);
        } else {
            Log.e("MapManager", "dashboardView mapOper == null");
        }
    }

    @Override
    public final void setOnMapReadyCallback(MapReadyCallback mapReadyCallback) {
        Log.d("MapManager", "MapManager setOnMapReadyCallback");
        this.mapReadyCallback = mapReadyCallback;
    }

    /**
     * Delegates to the operator when one exists and only logs otherwise.
     */
    @Override
    public final void clear() {
        SmoothMoveManager mapOperator = this.mapOperator;
        if (mapOperator != null) {
            Log.d("MapManager", "34545654 22");
            ((MapOperator) mapOperator).clear();
            return;
        }

        Log.d("MapManager", "34545654 33");
    }

    @Override
    public final void updateLocation(DevGpsBean devGpsBean) {
        // Fixes are filtered in this order: null, no operator, playback mode, exact 0.0 for both
        // latitude and longitude (treated as no fix), and a timestamp equal to the last accepted
        // one. For example, two fixes both at time 1000 leave the second ignored.
        if (devGpsBean == null) {
            Log.e("MapManager", "bean == null");
            return;
        }
        if (mapOperator == null) {
            Log.e("MapManager", "更新实时位置失败:地图未初始化");
            return;
        }
        if (gpsType == 2) {
            Log.e("MapManager", "更新实时位置失败:当前为回放模式");
            return;
        }
        if (devGpsBean.getLatitude() == 0.0 && devGpsBean.getLongitude() == 0.0) {
            return;
        }
        DevGpsBean lastGps = this.lastGps;
        if (lastGps != null && lastGps.getTime() == devGpsBean.getTime()) {
            return;
        }
        // Updated only after every filter passes, so rejected fixes never become the reference for
        // the duplicate check.
        this.lastGps = devGpsBean;
        com.prirolix.mapoper.view.MyMapView myMapView = mapView;
        // The baseline lives on the view: it is the first accepted fix with a non-zero altitude
        // and is never replaced afterwards. Fixes that arrive before it show no relative altitude.
        if (myMapView.devGpsBean == null) {
            if (devGpsBean.getAltitude() != 0.0f) {
                myMapView.devGpsBean = devGpsBean;
            }
        }
        if (myMapView.devGpsBean != null) {
            // Altitude relative to the first fix that reported one
            float relativeAltitude = (float) AppSettings.subtract(devGpsBean.getAltitude(), myMapView.devGpsBean.getAltitude(), 1);
            myMapView.relativeAltText.setText("" + relativeAltitude);
        }
        // The cast truncates, so a speed of 12.9 shows as 12.
        myMapView.speedometer.setVelocity((int) devGpsBean.getSpeed());
        myMapView.accelerationText.setText(android.support.v4.media.LogMessages.startMessage("").append(devGpsBean.getGsensorY()).toString());
        myMapView.altitudeText.setText(android.support.v4.media.LogMessages.startMessage("").append(devGpsBean.getAltitude()).toString());
        // Satellite count maps to four icons: below 1 gives rssi_0, 1–2 gives rssi_1, 3–7 gives
        // rssi_2, and 8 or more gives rssi_3. For example, 5 satellites show rssi_2.
        if (devGpsBean.getSatellites() < 1) {
            myMapView.rssiImage.setImageResource(R.mipmap.gps_rssi_0);
        } else if (devGpsBean.getSatellites() <= 2) {
            myMapView.rssiImage.setImageResource(R.mipmap.gps_rssi_1);
        } else if (devGpsBean.getSatellites() <= 7) {
            myMapView.rssiImage.setImageResource(R.mipmap.gps_rssi_2);
        } else {
            myMapView.rssiImage.setImageResource(R.mipmap.gps_rssi_3);
        }
        myMapView.positionText.setText(Float.toString(devGpsBean.getPosition()));
        ((MapOperator) mapOperator).updateLocation(devGpsBean);
    }

    @Override
    public final void addPolyline(List<DevGpsBean> list) {
        if (mapOperator == null) {
            return;
        }
        Log.d("MapManager", "addPolyline");
        ((MapOperator) mapOperator).addPolyline(list);
    }

    /**
     * mapType 1 opens the Amap offline screen and 3 opens the Google one. Any other value returns
     * without starting anything.
     */
    public final void openOfflineMap() {
        Intent intent;
        if (this.mapType != 1) {
            if (this.mapType != 3) {
                return;
            }
            intent = new Intent();
            intent.setClass(this.activity, OfflineMapActivityGoogle.class);
        } else {
            intent = new Intent();
            intent.setClass(this.activity, OfflineMapActivity.class);
        }
        this.activity.startActivity(intent);
    }

    public final void setMapViewHidden(boolean hidden) {
        MyMapView mapView = this.mapView;
        if (mapView != null) {
            // Android's View.GONE (8) hides the map and View.VISIBLE (0) shows it.
            mapView.getMapViewGaud().setVisibility(hidden ? 8 : 0);
        }
    }

    /**
     * Only the type and operator change. Unlike init, this does not bind the dashboard, pass on
     * the ready callback or change the toggle's visibility.
     */
    public final void switchMapType(int i) {
        this.mapType = i;
        this.mapOperator = i != 3 ? new AmapOperator(this.mapView, this.activity) : new GoogleMapOperator(this.mapView, this.activity);
    }

    @Override
    public final void pause() {
        SmoothMoveManager mapOperator = this.mapOperator;
        if (mapOperator == null) {
            return;
        }
        ((MapOperator) mapOperator).pause();
    }

    @Override
    public final void play() {
        SmoothMoveManager mapOperator = this.mapOperator;
        if (mapOperator == null) {
            return;
        }
        ((MapOperator) mapOperator).play();
    }

    /**
     * Once the operator is nulled, later delegated calls become no-ops. updateLocation then
     * returns at its operator check, before it would touch the cleared view.
     */
    @Override
    public final void release() {
        SmoothMoveManager mapOperator;
        if (this.mapView != null) {
            this.mapView = null;
        }
        mapOperator = this.mapOperator;
        if (mapOperator != null) {
            ((MapOperator) mapOperator).release();
            this.mapOperator = null;
        } else {
            Log.e("MapManager", "release mapOper!=null ");
        }
    }

    @Override
    public final void seekTo(long time) {
        SmoothMoveManager mapOperator = this.mapOperator;
        if (mapOperator == null) {
            return;
        }
        ((MapOperator) mapOperator).seekTo(time);
    }
}
