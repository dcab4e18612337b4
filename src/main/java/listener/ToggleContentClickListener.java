package listener;

import android.view.View;

import com.prirolix.mapoper.view.MyMapView;

/**
 * The map panel's toggle button: steps map (1) -> info (2) -> signal (3) -> map, skipping the
 * signal panel when it is switched off (the same order the button's icon announces), and tells
 * the listener.
 */
public final class ToggleContentClickListener implements View.OnClickListener {
    public final MyMapView mapView;

    public ToggleContentClickListener(MyMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onClick(View view) {
        int next;
        if (mapView.contentModel == 1) {
            next = 2;
        } else if (mapView.contentModel == 2 && mapView.gpsRssiLayoutMode > 2) {
            next = 3;
        } else {
            next = 1;
        }
        mapView.setContentModel(next);
        if (mapView.contentModelToggleListener != null) {
            mapView.contentModelToggleListener.onToggle(view, next);
        }
    }
}
