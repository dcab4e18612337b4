/*
 * Unregisters from the shared camera using its IP and serial number, then hands g_2.l a success or
 * failure text depending on whether the call returned 0.
 */
package com.taldeza.dv.activitys.test;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.Utility;

import app.camera.CameraDevice;

public final class RegisterThread extends Thread {
    @Override
    public void run() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        String deviceIp = cameraDevice.deviceIp;
        String serialNumber = cameraDevice.serialNumber;
        int ret = cameraDevice.getStreamProtocol().unregisterClient(deviceIp, serialNumber);
        g_2.l("PreviewActivity", ret == 0 ? "47456 反注册成功" : "47456 反注册失败");
    }
}
