/*
 * Receives the outcome of a WifiUtils request to remove a saved network and only logs the success
 * or the error code.
 */
package com.taldeza.dv.activitys.devmanager;

import com.bumptech.glide.manager.g_2;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

public final class RemoveListener implements RemoveSuccessListener {
    @Override  // com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener
    public final void failed(RemoveErrorCode errorCode) {
        g_2.l("wifiUtils", "删除WIFI信息失败 " + errorCode);
    }

    @Override  // com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener
    public final void success() {
        g_2.l("wifiUtils", "删除WIFI信息成功");
    }
}
