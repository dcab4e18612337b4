/*
 * Marks the activity as connecting on any message, ignoring its content, and schedules 5004 after
 * 8 s and 5001 after 15 s on the activity's own handler.
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.os.Handler;
import android.os.Message;

import logging.FileLogger;

public final class TimeoutHandler extends Handler {

    public final AboutDeviceActivity activity;

    public TimeoutHandler(AboutDeviceActivity aboutDeviceActivity) {
        this.activity = aboutDeviceActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.connecting = true;
        this.activity.handler.sendEmptyMessageDelayed(5004, 8000);
        this.activity.handler.sendEmptyMessageDelayed(5001, 15000);
        FileLogger.log("AboutDeviceActivity", "15秒后超时");
    }
}
