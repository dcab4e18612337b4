package com.taldeza.dv.activitys;

import com.selnelor.cameralib.utils.Utility;

/**
 * Sends "stop" through Utility.cameraDevice. It is meant to run on a background thread.
 */
public final class StopCommunicationTask implements Runnable {

    @Override
    public void run() {
        Utility.cameraDevice.setRecording("stop");
    }
}
