/*
 * Runs one handshake attempt with the current camera device on a worker thread and reports back
 * through DeviceManagerActivity. On success it clears handshaking and retryCount and posts message
 * 5009. On failure it swaps between the "HimDvr" and "nortano" protocols and posts 5050 after one
 * second, until too many failures reset the connection on the UI thread. The thread shares
 * retryCount and handshaking with the activity.
 */
package com.taldeza.dv.activitys.devmanager;

import androidx.activity.ProtocolAndWifiStrings;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import app.camera.CameraDevice;
import logging.FileLogger;
import settings.AppSettings;

public final class HandshakeRetryThread extends Thread {
    public final DeviceManagerActivity activity;

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append("握手 handShakeCount ");
        sb.append(this.activity.retryCount);
        FileLogger.log("DeviceManagerActivity", sb.toString());
        CameraDevice camDevice = Utility.cameraDevice;
        int result = camDevice.getStreamProtocol().handshake();
        // retryCount is raised after each attempt, success or not, before it is checked.
        this.activity.retryCount++;
        if (result == 0) {
            FileLogger.log("DeviceManagerActivity", "握手成功");
            this.activity.handshaking = false;
            this.activity.retryCount = 0;
            // Removing any pending 5009 first leaves a single queued copy.
            this.activity.handler.removeMessages(5009);
            this.activity.handler.sendEmptyMessage(5009);
            FileLogger.log("DeviceManagerActivity", "47456 注册 通信成功");
            return;
        }
        FileLogger.log("DeviceManagerActivity", "握手失败");
        // With the count starting at 0, failures one to three lead to a retry. The fourth failure
        // makes the count 4 and gives up.
        if (this.activity.retryCount > 3) {
            this.activity.handshaking = false;
            this.activity.retryCount = 0;
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The reset, the tip and the Wi-Fi disconnect happen only while the connecting
                    // dialog is still shown.
                    if (HandshakeRetryThread.this.activity.connectingDialog != null && HandshakeRetryThread.this.activity.connectingDialog.isShowing()) {
                        HandshakeRetryThread.this.activity.resetConnecting();
                        AppSettings.showTip(HandshakeRetryThread.this.activity.getApplicationContext(), HandshakeRetryThread.this.activity.getString(R.string.connect_failed));
                        HandshakeRetryThread.this.activity.disconnectWifi();
                    }
                }
            });
            return;
        }
        // mstar and nortano devices use the same IP, so retry with the other protocol
        if (ProtocolAndWifiStrings.isProtocol(camDevice, "HimDvr")) {
            FileLogger.log("DeviceManagerActivity", "握手 因为mstar和联咏IP相同，所以试一下联咏");
            camDevice.switchProtocol("nortano");
        } else if (ProtocolAndWifiStrings.isProtocol(camDevice, "nortano")) {
            FileLogger.log("DeviceManagerActivity", "握手 因为mstar和联咏IP相同，所以试一下mstar");
            camDevice.switchProtocol("HimDvr");
        }
        // Posted after the protocol swap, so message 5050 is handled with the other protocol
        // selected. A device using neither protocol keeps its protocol.
        this.activity.handler.sendEmptyMessageDelayed(5050, 1000);
    }

    public HandshakeRetryThread(DeviceManagerActivity activity2) {
        this.activity = activity2;
    }

}
