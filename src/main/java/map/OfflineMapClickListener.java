/*
 * Handles taps on the map view's offline-map control. A callback set on the MapManager takes the
 * tap entirely; only when none is set does the manager open its own offline map screen.
 */
package map;

import android.util.Log;
import android.view.View;

import mapinterface.OfflineMapCallback;

public final class OfflineMapClickListener implements View.OnClickListener {
    public final MapManager manager;

    @Override
    public final void onClick(View view) {
        Log.d("MapManager", "点击离线地图");
        OfflineMapCallback callback = manager.offlineMapCallback;
        if (callback != null) {
            callback.onOfflineMapClick();
            return;
        }
        manager.openOfflineMap();
    }

    public OfflineMapClickListener(MapManager manager) {
        this.manager = manager;
    }
}
