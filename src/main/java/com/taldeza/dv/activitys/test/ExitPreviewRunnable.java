/*
 * Asks the shared camera device to start recording, then writes that step to logAutoRecord.txt.
 */
package com.taldeza.dv.activitys.test;

import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;

public final class ExitPreviewRunnable implements Runnable {
    @Override
    public void run() {
        Utility.cameraDevice.setRecording("start");
        FileLogger.writeToFile("PreviewActivity", "退出预览界面，发送开始录像", "logAutoRecord.txt");
    }
}
