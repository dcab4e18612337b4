/*
 * Offline-map callback tied to a TestActivity; its map-click handler is empty, so map clicks on
 * this screen have no effect.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;

import mapinterface.OfflineMapCallback;

public final class ActivityFinishCallback implements OfflineMapCallback {

    public final TestActivity activity;

    public ActivityFinishCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOfflineMapClick() {
        // 测试页面无需处理
    }
}
