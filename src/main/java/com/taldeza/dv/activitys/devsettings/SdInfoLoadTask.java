/*
 * Replaces the shared camera device's sdInfo with a new SdInfo and hands that object to the stream
 * protocol's loadEmmcInfo, on whichever thread runs this task.
 */
package com.taldeza.dv.activitys.devsettings;

import app.camera.CameraDevice;

import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.Utility;

public final class SdInfoLoadTask implements Runnable {
    public SdInfoLoadTask() {
    }

    @Override
    public final void run() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        cameraDevice.sdInfo = new SdInfo();
        cameraDevice.getStreamProtocol().loadEmmcInfo(cameraDevice.sdInfo);
    }
}
