/*
 * Logs a start-recording message, then sends "start" to the shared camera device's setRecording
 * when run.
 */
package com.taldeza.dv.app;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.Utility;

/**
 * 开始录像任务
 */
public final class StartRecordTask implements Runnable {

    /**
     * 执行开始录像指令
     */
    @Override
    public final void run() {
        g_2.l("url123", "开始录像");
        // 发送开始指令
        Utility.cameraDevice.setRecording("start");
    }
}
