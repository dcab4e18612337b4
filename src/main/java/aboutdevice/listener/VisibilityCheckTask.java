/*
 * Runnable that queries the connected camera's speech state on whichever thread runs it. It then
 * posts to the UI thread, where a state of 1 makes speechActivateText visible. Any other state
 * leaves the view's visibility unchanged.
 */
package aboutdevice.listener;

import android.view.View;

import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.selnelor.cameralib.utils.Utility;

import settings.AppSettings;

public final class VisibilityCheckTask implements Runnable {
    public final AboutDeviceActivity activity;

    public VisibilityCheckTask(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        final int status = Utility.cameraDevice.getStreamProtocol().getSpeechState(Utility.cameraDevice.deviceIp);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (status == 1) {
                    activity.speechActivateText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
