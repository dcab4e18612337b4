/*
 * Maps the camera side reported by the device to the activity's camId ("back" to 1, "front" to 0),
 * then refreshes the camera name.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;
import com.selnelor.cameralib.utils.Utility;

/**
 * 根据设备当前镜头切换前后摄像头
 */
public final class CameraFacingTask implements Runnable {

    public final TestActivity activity;

    public CameraFacingTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any other value leaves camId unchanged, but the name is still refreshed. A null value
        // would throw in the string switch.
        switch ((String) Utility.cameraDevice.cameraSide.value) {
            case "back":
                this.activity.camId = 1;
                break;
            case "front":
                this.activity.camId = 0;
                break;
        }
        this.activity.refreshCameraName();
    }
}
