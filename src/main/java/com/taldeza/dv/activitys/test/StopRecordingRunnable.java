/*
 * Stops the camera's recording and opens DevicePreferActivity, unless the camera is in emergency
 * recording. Emergency recording is detected from either the work-status flag or the stored state
 * name. In that case, and when the stop command fails, activity.stopSent is cleared. On success it
 * stores recording as off, sends message 5015 and starts the settings screen.
 */
package com.taldeza.dv.activitys.test;

import android.content.Intent;

import logging.FileLogger;

import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.selnelor.cameralib.utils.Utility;

import app.camera.CameraDevice;

import common.CommandResult;
import common.CommandResult2;

import prefs.PreferenceUtil;

public final class StopRecordingRunnable implements Runnable {

    public final TestActivity activity;

    public StopRecordingRunnable(TestActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        String state;
        CommandResult2 workStatus = new CommandResult2();
        CameraDevice cameraDevice = Utility.cameraDevice;
        cameraDevice.fillWorkStatus(workStatus);
        // A "true" emrRecord flag overwrites the stored state name, so the single test below
        // covers both sources.
        if ("true".equals(workStatus.emrRecord)) {
            cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
        }
        state = cameraDevice.workStateName;
        if ("STATEMNG_EMR_BEGIN".equals(state)) {
            activity.stopSent = false;
            return;
        }

        FileLogger.writeToFile("PreviewActivity", "准备进入记录仪设置 isSendStopRecording " + activity.stopSent, "logAutoRecord.txt");
        long interval = System.currentTimeMillis() - activity.lastShowTime;
        // Waits a full second, not just the remainder: if the last show was 300 ms ago, interval
        // is 300 and the sleep is 1000 ms. The sleep blocks whichever thread runs this.
        if (interval < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        cameraDevice = Utility.cameraDevice;
        cameraDevice.getStreamProtocol().enterSettings();
        CommandResult commandResult = cameraDevice.setRecording("stop");
        FileLogger.writeToFile("PreviewActivity", "停止录像，准备进入记录仪设置", "logAutoRecord.txt");

        if (commandResult.code == 0) {
            FileLogger.writeToFile("PreviewActivity", "停止录像成功，进入记录仪设置界面", "logAutoRecord.txt");
            PreferenceUtil.setRecording(activity.getApplicationContext(), false);
            activity.messageHandler.sendEmptyMessage(5015);
            cameraDevice = Utility.cameraDevice;
            activity.startActivity(new Intent(activity, DevicePreferActivity.class));
        } else {
            FileLogger.writeToFile("PreviewActivity", "停止录像失败 isSendStopRecording 赋值 false", "logAutoRecord.txt");
            activity.stopSent = false;
        }
        FileLogger.writeToFile("PreviewActivity", "准备进入记录仪设置线程结束13", "logAutoRecord.txt");

    }

}
