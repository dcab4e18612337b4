/*
 * Maps the device's stored camera side onto the activity's camId, then refreshes the camera name.
 */
package app.preview.tasks;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.selnelor.cameralib.utils.Utility;

public final class ApplyCameraSideTask implements Runnable {
    public final PreviewActivity activity;

    public ApplyCameraSideTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // "back" gives camId 1 and "front" gives 0; any other side leaves camId unchanged, and
        // updateCameraName still runs.
        switch ((String) Utility.cameraDevice.cameraSide.value) {
            case "back":
                activity.camId = 1;
                break;
            case "front":
                activity.camId = 0;
                break;
        }
        activity.updateCameraName();
    }
}
