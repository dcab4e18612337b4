package com.taldeza.dv.activitys.preview;

import com.selnelor.cameralib.utils.Utility;

/**
 * Sends the "start" request through setRecording on the shared camera. The result is not checked.
 */
public final class PreviewStartLogRunnable implements Runnable {
    @Override
    public final void run() {
        Utility.cameraDevice.setRecording("start");
    }
}
