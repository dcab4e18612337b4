/*
 * Content-model listener that saves the toggled position as the integer setting
 * "map_content_model" through CameraUtils.saveInt on the application context. The clicked view is
 * not used.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;
import com.selnelor.cameralib.utils.CameraUtils;

import mapinterface.ContentModelListener;

public final class MapContentListener implements ContentModelListener {

    public final TestActivity activity;

    public MapContentListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggle(View view, int position) {
        CameraUtils.saveInt(this.activity.getApplicationContext(), "map_content_model", position);
    }
}
