/*
 * Unregisters this client from the shared camera once, using its IP and serial number, and logs
 * whether the call returned 0.
 */
package com.taldeza.dv.activitys.preview;

import app.camera.CameraDevice;

import com.selnelor.cameralib.utils.Utility;

public final class RegisterRetryThread extends Thread {
    @Override
    public final void run() {
        CameraDevice camera = Utility.cameraDevice;
        int result = camera.getStreamProtocol().unregisterClient(camera.deviceIp, camera.serialNumber);
        com.bumptech.glide.manager.g_2.l("PreviewActivity", result == 0 ? "47456 反注册成功" : "47456 反注册失败");
    }
}
