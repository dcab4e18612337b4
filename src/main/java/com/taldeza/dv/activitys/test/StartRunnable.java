package com.taldeza.dv.activitys.test;

import com.selnelor.cameralib.utils.Utility;

/**
 * Passes "start" to setRecording on the shared device Utility.cameraDevice.
 */
public final class StartRunnable implements Runnable {
    @Override
    public void run() {
        Utility.cameraDevice.setRecording("start");
    }
}
