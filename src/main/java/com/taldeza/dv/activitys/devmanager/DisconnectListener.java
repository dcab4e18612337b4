/*
 * Receives the outcome of a WifiUtils disconnect request and only logs the success or the error
 * code.
 */
package com.taldeza.dv.activitys.devmanager;

import com.bumptech.glide.manager.g_2;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;

public final class DisconnectListener implements DisconnectionSuccessListener {
    @Override  // com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener
    public final void failed(DisconnectionErrorCode errorCode) {
        g_2.l("wifiUtils", "断开连接失败 " + errorCode);
    }

    @Override  // com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener
    public final void success() {
        g_2.l("wifiUtils", "断开连接成功");
    }
}
