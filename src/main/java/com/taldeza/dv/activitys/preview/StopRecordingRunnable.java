/*
 * Stops recording on the camera and opens DevicePreferActivity, unless the device reports an EMR
 * recording. It blocks its thread for up to a second plus the device calls.
 */
package com.taldeza.dv.activitys.preview;

import android.content.Intent;

import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.selnelor.cameralib.utils.Utility;

import common.CommandResult;
import common.CommandResult2;

import logging.FileLogger;

import prefs.PreferenceUtil;

public final class StopRecordingRunnable implements Runnable {
    public final PreviewActivity activity;

    public StopRecordingRunnable(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CommandResult2 ret = new CommandResult2();
        Utility.cameraDevice.fillWorkStatus(ret);
        // Either a fresh emrRecord of "true" or an already stored STATEMNG_EMR_BEGIN aborts the
        // stop. In that case isSendStopRecording is cleared and nothing is sent.
        if ("true".equals(ret.emrRecord)) {
            Utility.cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
        }

        if ("STATEMNG_EMR_BEGIN".equals(Utility.cameraDevice.workStateName)) {
            activity.isSendStopRecording = false;
            return;
        }

        FileLogger.logToFile("PreviewActivity","准备进入记录仪设置 isSendStopRecording " + activity.isSendStopRecording, "logAutoRecord.txt");
        // Within a second of lastSpeedTime it sleeps the full 1000 ms, not what is left; 300 ms
        // after, it still waits 1000 ms.
        if (System.currentTimeMillis() - activity.lastSpeedTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Set before the stop so that PlayerErrorListener skips its re-register path from here on.
        activity.isPlaybackPending = true;
        Utility.cameraDevice.getStreamProtocol().enterSettings();
        CommandResult result = Utility.cameraDevice.setRecording("stop");
        FileLogger.logToFile("PreviewActivity","停止录像，准备进入记录仪设置","logAutoRecord.txt");
        // Only code 0 clears the saved recording state, sends message 5015 and opens settings. Any
        // other code resets isSendStopRecording to false.
        if (result.code == 0) {
            FileLogger.logToFile("PreviewActivity","停止录像成功，进入记录仪设置界面","logAutoRecord.txt");
            PreferenceUtil.setRecordingState(activity.getApplicationContext(), false);
            activity.handler.sendEmptyMessage(5015);
            activity.startActivity(new Intent(activity, DevicePreferActivity.class));
        } else {
            FileLogger.logToFile("PreviewActivity","停止录像失败 isSendStopRecording 赋值 false","logAutoRecord.txt");
            activity.isSendStopRecording = false;

        }

        FileLogger.logToFile("PreviewActivity","准备进入记录仪设置线程结束13","logAutoRecord.txt");
    }
}
