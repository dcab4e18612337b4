/*
 * Same handshake step as the device manager's, but for DeviceScanActivity. One handshake with the
 * current camera device runs on this thread, and its result code picks the path. Code 0 clears
 * handshaking and handshakeCount and posts message 10. Code -1 swaps between the "HimDvr" and
 * "nortano" protocols and posts 5050 after a second, giving up after the fourth failure. Any other
 * code shows an encryption failure tip. UI changes go through runOnUiThread.
 */
package com.taldeza.dv.activitys.devmanager;

import androidx.activity.ProtocolAndWifiStrings;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import app.camera.CameraDevice;
import logging.FileLogger;
import settings.AppSettings;

public final class ScanHandshakeThread extends Thread {
    public final DeviceScanActivity activity;

    public ScanHandshakeThread(DeviceScanActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void run() {
        // The log line carries the count from before this attempt increments it.
        NumberLogLines.appendNumberAndLog(new StringBuilder("握手 handShakeCount "), this.activity.handshakeCount, "DeviceScanActivity");
        CameraDevice camDevice = Utility.cameraDevice;
        int result = camDevice.getStreamProtocol().handshake();
        this.activity.handshakeCount++;
        if (result == 0) {
            g_2.l("DeviceScanActivity", "握手成功");
            this.activity.handshaking = false;
            this.activity.handshakeCount = 0;
            // Removing any pending message 10 first leaves a single queued copy.
            this.activity.handler.removeMessages(10);
            this.activity.handler.sendEmptyMessage(10);
            g_2.l("DeviceScanActivity", "47456 注册 通信成功");
        } else if (result == -1) {
            g_2.n("DeviceScanActivity", "握手失败");
            // With the count starting at 0, the fourth -1 result makes it 4 and gives up.
            if (this.activity.handshakeCount > 3) {
                this.activity.handshaking = false;
                this.activity.handshakeCount = 0;
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Only while the progress dialog is still shown is connecting cleared, the
                        // dialog dismissed and the failure tip shown.
                        if (ScanHandshakeThread.this.activity.progressDialog != null && ScanHandshakeThread.this.activity.progressDialog.isShowing()) {
                            ScanHandshakeThread.this.activity.connecting = false;
                            ScanHandshakeThread.this.activity.dismissProgress();
                            AppSettings.showTip(ScanHandshakeThread.this.activity.getApplicationContext(), ScanHandshakeThread.this.activity.getString(R.string.connect_failed));
                        }
                    }
                });
            } else {
                // mstar and nortano devices use the same IP, so retry with the other protocol
                if (ProtocolAndWifiStrings.isProtocol(camDevice, "HimDvr")) {
                    FileLogger.log("DeviceScanActivity", "握手 因为mstar和联咏IP相同，所以试一下联咏");
                    camDevice.switchProtocol("nortano");
                } else if (ProtocolAndWifiStrings.isProtocol(camDevice, "nortano")) {
                    FileLogger.log("DeviceScanActivity", "握手 因为mstar和联咏IP相同，所以试一下mstar");
                    camDevice.switchProtocol("HimDvr");
                }
                // Message 5050 arrives one second later with the other protocol selected. Any
                // other protocol is left unchanged.
                this.activity.handler.sendEmptyMessageDelayed(5050, 1000);
            }
        } else {
            // Any result other than 0 or -1 is not retried. The user sees encryption_failed if the
            // progress dialog is still up.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (ScanHandshakeThread.this.activity.progressDialog != null && ScanHandshakeThread.this.activity.progressDialog.isShowing()) {
                        ScanHandshakeThread.this.activity.connecting = false;
                        ScanHandshakeThread.this.activity.dismissProgress();
                        AppSettings.showTip(ScanHandshakeThread.this.activity.getApplicationContext(), ScanHandshakeThread.this.activity.getString(R.string.encryption_failed));
                    }
                }
            });
        }
    }
}
