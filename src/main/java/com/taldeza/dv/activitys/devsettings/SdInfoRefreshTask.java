package com.taldeza.dv.activitys.devsettings;

import app.camera.CameraDevice;

import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.Utility;

public final class SdInfoRefreshTask implements Runnable {
    public SdInfoRefreshTask() {
    }

    @Override
    public final void run() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        // Same pattern as SdInfoLoadTask, but it writes sdCardInfo and calls refreshSdInfo for the
        // camera's address.
        cameraDevice.sdCardInfo = new SdInfo();
        cameraDevice.getStreamProtocol().loadSdInfo(cameraDevice.deviceIp, cameraDevice.sdCardInfo);
    }
}
