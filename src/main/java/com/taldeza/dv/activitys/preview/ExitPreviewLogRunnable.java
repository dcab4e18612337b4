/*
 * Sends "start" through setRecording on the shared camera and logs to logAutoRecord.txt; the
 * command result is not checked.
 */
package com.taldeza.dv.activitys.preview;

import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;

public final class ExitPreviewLogRunnable implements Runnable {
    @Override
    public final void run() {
        Utility.cameraDevice.setRecording("start");
        FileLogger.logToFile("PreviewActivity",
                "退出预览界面，发送开始录像",
                "logAutoRecord.txt");
    }
}
