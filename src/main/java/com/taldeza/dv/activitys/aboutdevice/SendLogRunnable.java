/*
 * Downloads the device log into the app's log path through the camera's stream protocol, running
 * on the calling thread. Code 20004 goes to the activity's handler whatever the outcome; on
 * success DbgPreferActivity opens with type "send_log", otherwise an operation_failed toast is
 * shown on the UI thread.
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.content.Intent;

import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;
import settings.AppSettings;

public final class SendLogRunnable implements Runnable {

    public final AboutDeviceActivity activity;

    public SendLogRunnable(AboutDeviceActivity aboutDeviceActivity) {
        this.activity = aboutDeviceActivity;
    }

    @Override
    public void run() {
        boolean downloaded = Utility.cameraDevice.getStreamProtocol().downloadDeviceLog(FileLogger.getLogPath());
        // Sent before the outcome is checked, so the activity hears of completion in both cases.
        this.activity.handler.sendEmptyMessage(20004);
        if (downloaded) {
            Intent intent = new Intent(this.activity, DbgPreferActivity.class);
            intent.putExtra("type", "send_log");
            this.activity.startActivity(intent);
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppSettings.showToast(SendLogRunnable.this.activity.getApplicationContext(), SendLogRunnable.this.activity.getString(R.string.operation_failed));
            }
        });
    }
}
