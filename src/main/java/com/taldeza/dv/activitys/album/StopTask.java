package com.taldeza.dv.activitys.album;

import com.selnelor.cameralib.utils.Utility;

/**
 * Runnable that sends the "stop" command through the shared Utility.cameraDevice when run.
 */
public final class StopTask implements Runnable {
    public StopTask() {
    }

    public void run() {
        Utility.cameraDevice.setRecording("stop");
    }
}
