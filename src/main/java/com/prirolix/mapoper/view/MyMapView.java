/*
 * A FrameLayout that inflates one layout holding an AMap view, a Google map view, three switchable
 * content panels and the info widgets (speed gauge, text values, histograms, buttons). Three int
 * fields choose what is shown: contentModel picks the panel, mapType picks the map and gpsModel
 * shows or hides the top bar. The host must forward its lifecycle through mapCreate, mapResume,
 * mapPause, mapSaveState and mapDestroy, each of which drives both map views. setContentModel runs
 * inside the constructor before the toggle button is found, so the button icon is first set only
 * by a later call.
 */
package com.prirolix.mapoper.view;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.taldeza.dv.aigz.R;
import com.prirolix.mapoper.Bean.DevGpsBean;

import mapinterface.ContentModelListener;
import listener.ToggleContentClickListener;

public class MyMapView extends FrameLayout {
    public ContentModelListener contentModelToggleListener;
    public DevGpsBean devGpsBean;
    /**
     * Content panel selector: 1 shows mapViewLayout, 2 shows infoViewLayout, 3 shows
     * gpsRssiLayout, and any other value hides all three.
     */
    public int contentModel = 1;
    /**
     * Map selector: 1 shows only the AMap view, 3 shows only the Google view, and any other value
     * hides both.
     */
    public int mapType = 1;
    /**
     * 1 shows the toggle button and top bar; any other value hides both with GONE.
     */
    public int gpsModel = 1;
    /**
     * Written by setGpsRssiLayoutVisibility (3 when visible, 2 when not) and read only when
     * setContentModel picks the icon for content model 2.
     */
    public int gpsRssiLayoutMode = 3;

    public TextView altitudeText;
    public MapView gaudMapView;
    public ImageButton mapToggleButton;
    public TextView positionText;
    public ImageButton offlineMapButton;
    public TextView accelerationText;
    public ImageButton trackLocationButton;
    public ImageButton toggleContentButton;
    public DashboardView4 speedometer;
    public ImageView rssiImage;
    public View rootView;
    public TextView relativeAltText;
    public RelativeLayout mapViewLayout;
    public RelativeLayout infoViewLayout;
    public RelativeLayout gpsRssiLayout;
    public HistogramChart histogramChart;
    public HistogramChart histogramChart2;
    public HorizontalScrollView histogramScrollView;
    public LinearLayout histogramTextWhole;
    public LinearLayout histogramText;
    public com.google.android.gms.maps.MapView googleMapView;
    public RelativeLayout topBar;

    public MyMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // With attachToRoot true, inflate returns this FrameLayout, so every later findViewById
        // searches the inflated children.
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_view_layout, this, true);
        this.gaudMapView = (MapView) this.rootView.findViewById(R.id.mapViewGaud);
        this.googleMapView = (com.google.android.gms.maps.MapView) this.rootView.findViewById(R.id.mapViewGoogle);
        this.mapViewLayout = (RelativeLayout) this.rootView.findViewById(R.id.mapViewLayout);
        this.infoViewLayout = (RelativeLayout) this.rootView.findViewById(R.id.infoViewLayout);
        this.gpsRssiLayout = (RelativeLayout) this.rootView.findViewById(R.id.gpsRssiLayout);
        // This must come after the three panels are found or setVisibility would hit null; because
        // toggleContentButton is still null here, only visibility is applied.
        setContentModel(this.contentModel);
        this.topBar = (RelativeLayout) this.rootView.findViewById(R.id.topBar);
        this.offlineMapButton = (ImageButton) this.rootView.findViewById(R.id.offlineMap);
        this.toggleContentButton = (ImageButton) this.rootView.findViewById(R.id.toggleContent);
        this.trackLocationButton = (ImageButton) this.rootView.findViewById(R.id.trackLocation);
        this.mapToggleButton = (ImageButton) this.rootView.findViewById(R.id.mapToggle);
        this.altitudeText = (TextView) this.rootView.findViewById(R.id.valueAltitude);

        this.positionText = (TextView) this.rootView.findViewById(R.id.valuePosition);
        this.accelerationText = (TextView) this.rootView.findViewById(R.id.valueAcceleration);
        this.relativeAltText = (TextView) this.rootView.findViewById(R.id.valueRelativeAlt);
        this.speedometer = (DashboardView4) this.rootView.findViewById(R.id.valueSpeed);
        // Passes true only when the locale's language code ends with "zh".
        this.speedometer.setKm(getContext().getResources().getConfiguration().locale.getLanguage().endsWith("zh"));
        this.rssiImage = (ImageView) this.rootView.findViewById(R.id.rssi);
        TextView gpsRssiText = (TextView) this.rootView.findViewById(R.id.tvGpsRssi);
        this.histogramChart = (HistogramChart) this.rootView.findViewById(R.id.histogram_chart_view);
        this.histogramChart2 = (HistogramChart) this.rootView.findViewById(R.id.histogram_chart_view2);
        this.histogramScrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.histogramScrollView2);
        this.histogramTextWhole = (LinearLayout) this.rootView.findViewById(R.id.histogram_text_whole_ll);
        this.histogramText = (LinearLayout) this.rootView.findViewById(R.id.histogram_text_ll);
        // The listener gets this view so a click can act on its state.
        this.toggleContentButton.setOnClickListener(new ToggleContentClickListener(this));
    }

    public final void mapCreate(Bundle savedInstanceState) {
        com.google.android.gms.maps.MapView mapView = this.googleMapView;
        // The Google map view may touch the disk while it is created
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // Copies the current policy and allows everything. The finally block restores the saved
        // policy even if onCreate throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            mapView.onCreate(savedInstanceState);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // The AMap view is created after the policy is restored, so it runs under the normal
        // thread policy.
        this.gaudMapView.onCreate(savedInstanceState);
    }

    public final void mapDestroy() {
        // Neither map is null-checked here, so both ids must exist in the layout.
        googleMapView.onDestroy();
        gaudMapView.onDestroy();
    }

    public final void mapPause() {
        googleMapView.onPause();
        gaudMapView.onPause();
    }

    public final void mapResume() {
        googleMapView.onResume();
        gaudMapView.onResume();
    }

    /**
     * Google state goes into outState first and AMap writes afterwards.
     */
    public final void mapSaveState(Bundle outState) {
        googleMapView.onSaveInstanceState(outState);
        gaudMapView.onSaveInstanceState(outState);
    }

    public int getCurrentMapType() {
        return mapType;
    }

    public ImageButton getMapToggle() {
        return mapToggleButton;
    }

    public MapView getMapViewGaud() {
        return gaudMapView;
    }

    public com.google.android.gms.maps.MapView getMapViewGoogle() {
        return googleMapView;
    }

    public ImageButton getOfflineMap() {
        return offlineMapButton;
    }

    public ImageButton getToggleContent() {
        return toggleContentButton;
    }

    public ImageButton getTrackLocation() {
        return trackLocationButton;
    }

    /**
     * Sets the panel visibility and the toggle icon from the model. Example with model 2 and
     * gpsRssiLayoutMode 3: map GONE, info VISIBLE, rssi GONE, icon gps_rssi. Model 1 gives icon
     * gps_info. Model 3 gives gps_location.
     */
    public void setContentModel(int contentModel2) {
        int i = 8;
        this.contentModel = contentModel2;
        RelativeLayout relativeLayout = this.mapViewLayout;
        int i2 = 0;
        // 0 is View.VISIBLE and 8 is View.GONE; i and i2 carry the same two values for the other
        // panels.
        relativeLayout.setVisibility(1 == this.contentModel ? 0 : 8);
        RelativeLayout relativeLayout2 = this.infoViewLayout;
        relativeLayout2.setVisibility((2 == this.contentModel ? i2 : 8));
        RelativeLayout relativeLayout3 = this.gpsRssiLayout;
        if (3 == this.contentModel) {
            i = i2;
        }
        relativeLayout3.setVisibility(i);
        if (this.toggleContentButton != null) {
            int int21 = this.contentModel;
            if (int21 != 1) {
                int i3 = R.mipmap.gps_location;
                if (int21 == 2) {
                    // The default mode 3 gives gps_rssi, while mode 2 keeps gps_location.
                    if (this.gpsRssiLayoutMode > 2) {
                        i3 = R.mipmap.gps_rssi;
                    }
                } else if (int21 != 3) {
                    // A model outside 1–3 has hidden all panels above and leaves the icon
                    // unchanged.
                    return;
                }
                this.toggleContentButton.setImageResource(i3);
                return;
            }
            this.toggleContentButton.setImageResource(R.mipmap.gps_info);
        }
    }

    public void setGpsModel(int gpsModel2) {
        this.gpsModel = gpsModel2;
        // Has no null check, so it must only be called after the constructor has found the button
        // and top bar.
        this.toggleContentButton.setVisibility(this.gpsModel == 1 ? View.VISIBLE : View.GONE);
        this.topBar.setVisibility((this.gpsModel == 1 ? View.VISIBLE : View.GONE));
    }

    public void setGpsRssiLayoutVisibility(boolean visible) {
        this.gpsRssiLayoutMode = visible ? 3 : 2;
    }

    public void setMapType(int mapType2) {
        this.mapType = mapType2;
        // The icon is google_map while mapType is 1 (AMap showing) and gaud_map for any other
        // value.
        this.mapToggleButton.setImageResource(this.mapType == 1 ? R.mipmap.google_map : R.mipmap.gaud_map);
        MapView mapView = this.gaudMapView;
        int i = 8;
        if (mapView != null) {
            mapView.setVisibility(this.mapType == 1 ? View.VISIBLE : View.GONE);
        }
        com.google.android.gms.maps.MapView mapView2 = this.googleMapView;
        if (mapView2 != null) {
            // For example, mapType 2 hides both map views but still shows the gaud_map icon.
            if (this.mapType == 3) {
                i = 0;
            }
            mapView2.setVisibility(i);
        }
    }

    public void setOnContentModelToggleListener(ContentModelListener contentModelToggleListener2) {
        // Replaces any earlier listener; passing null clears it.
        this.contentModelToggleListener = contentModelToggleListener2;
    }

    public void setTrackLocation(boolean trackLocation) {
        // Only swaps the button icon; no tracking state is stored here.
        this.trackLocationButton.setImageResource(trackLocation ? R.mipmap.track_location_open : R.mipmap.track_location_close);
    }
}
