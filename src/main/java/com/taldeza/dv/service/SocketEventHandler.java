/*
 * Receives socket client events and rebroadcasts them through MessageService.broadcastData. Each
 * non-empty message is logged to files, classified by the camera device's stream protocol into a
 * numeric type, then broadcast with it. Alerts are broadcast directly with type 4.
 */
package com.taldeza.dv.service;

import android.text.TextUtils;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;

import logging.FileLogger;
import com.selnelor.cameralib.utils.Utility;
import h8.SocketCallback;

/**
 * 处理来自Socket客户端的事件回调，按消息类型广播出去
 */
public final class SocketEventHandler implements SocketCallback {

    public final MessageService.MessageServiceHolder holder;

    public SocketEventHandler(MessageService.MessageServiceHolder messageServiceHolder) {
        this.holder = messageServiceHolder;
    }

    @Override
    public final void onSocketMessage(String tag, String data) {
        // Null or empty data is dropped before any logging.
        if (TextUtils.isEmpty(data)) {
            // 不广播空数据
            return;
        }
        g_2.l("MessageService", "socket " + data);
        // Every message goes to logSocket.txt; those containing "STATEMNG" also go to logUrl.txt.
        FileLogger.appendLog("MessageService", data, "logSocket.txt");
        if (data.contains("STATEMNG")) {
            FileLogger.appendLog("MessageService", data, "logUrl.txt");
        }
        // Realtime GPS is checked first and gives 2; otherwise GPS satellite gives 3, then GLONASS
        // gives 4. A message matching no test stays 1; one matching both satellite tests gets 3.
        int what = 1;
        if (Utility.cameraDevice.getStreamProtocol().isRealtimeGpsMessage(data)) {
            what = 2;
        } else{
            boolean isGps = Utility.cameraDevice.getStreamProtocol().isGpsSatelliteMessage(data);
            boolean isGps2 = Utility.cameraDevice.getStreamProtocol().isGlonassSatelliteMessage(data);
            if (isGps) {
                SettingItemsAndLog.logConcat("gps信号 ", data, "MessageService");
                what = 3;
            } else if (isGps2) {
                SettingItemsAndLog.logConcat("gps2信号 ", data, "MessageService");
                what = 4;
            }
        }
        MessageService.broadcastData(holder.service, what, data);
    }

    @Override
    public final void onSocketAlert(String alert) {
        // Alerts share dataType 4 with GLONASS satellite messages.
        MessageService.broadcastData(holder.service, 4, alert);
    }
}
