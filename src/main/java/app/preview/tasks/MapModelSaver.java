/*
 * Persists the map content model chosen by a toggle under the key "map_content_model" via
 * CameraUtils.putInt.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.selnelor.cameralib.utils.CameraUtils;

import mapinterface.ContentModelListener;

public final class MapModelSaver implements ContentModelListener {
    public final PreviewActivity activity;

    public MapModelSaver(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onToggle(View view, int i) {
        // The index i is stored as given, with no range check, and the view is ignored.
        CameraUtils.putInt(activity.getApplicationContext(), "map_content_model", i);
    }
}
