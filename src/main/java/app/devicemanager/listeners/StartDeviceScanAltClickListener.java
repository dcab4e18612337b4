/*
 * Logs the click and opens the device scan screen for a result; only the logged message differs
 * from StartDeviceScanClickListener.
 */
package app.devicemanager.listeners;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;

import logging.FileLogger;

public final class StartDeviceScanAltClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public StartDeviceScanAltClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FileLogger.writeLog("DeviceManagerActivity", "点击了大的添加设备按钮", "logUrl.txt");

        // Request code 0 is shared with the album button and the other add-device button.
        activity.startActivityForResult(new Intent(activity, DeviceScanActivity.class), 0);
    }
}
