/*
 * Logs the click to logUrl.txt and opens the device scan screen for a result.
 */
package app.devicemanager.listeners;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;

import logging.FileLogger;

public final class StartDeviceScanClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public StartDeviceScanClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FileLogger.writeLog("DeviceManagerActivity", "点击了小的添加设备按钮", "logUrl.txt");

        // Request code 0 is the same one the album button and the other add-device button use.
        activity.startActivityForResult(new Intent(activity, DeviceScanActivity.class), 0);
    }
}
