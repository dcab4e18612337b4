/*
 * Deletes the device chosen from the menu popup, identified by the activity's lastSsid. The saved
 * entry is removed from LocalDevicePwdManager and the cached banner slides are cleared. The UI
 * thread then reloads the list, and when the phone is on that device's network it disconnects and
 * removes the network through WifiUtils.
 */
package com.taldeza.dv.activitys.devmanager;

import android.view.View;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.thanosfisherman.wifiutils.WifiUtils;

import logging.FileLogger;

public final class DeleteDeviceClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public DeleteDeviceClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        StringBuilder sb = new StringBuilder();
        sb.append("点击了删除设备按钮 ");
        sb.append(this.activity.lastSsid);
        FileLogger.logToFile("DeviceManagerActivity", sb.toString(), "logUrl.txt");
        LocalDevicePwdManager.getInstance().removeDevice(this.activity.getApplicationContext(), this.activity.lastSsid);
        // Saving an empty string makes BannerSlidesObserver treat the next banner response as new,
        // since an empty cache never matches.
        CameraUtils.saveSlidesCache(this.activity.getApplicationContext(), "");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DeleteDeviceClickListener.this.activity.menuPopup.dismiss();
                // The list is reloaded from storage rather than edited in place. The adapter is
                // pointed at the same list object, so both see the deletion.
                DeleteDeviceClickListener.this.activity.devices = LocalDevicePwdManager.getInstance().loadDevList(DeleteDeviceClickListener.this.activity.getApplicationContext());
                DeleteDeviceClickListener.this.activity.deviceAdapter.devices = DeleteDeviceClickListener.this.activity.devices;
                DeleteDeviceClickListener.this.activity.deviceAdapter.notifyDataSetChanged();
                DeleteDeviceClickListener.this.activity.refreshDeviceList();
                // Drop the current connection if the removed device is the connected one, and
                // forget the removed device's network (the reloaded list no longer holds it)
                if (DeleteDeviceClickListener.this.activity.wifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(DeleteDeviceClickListener.this.activity.lastSsid.replace("\"", ""))) {
                    // Reached only when the connected SSID equals lastSsid after quotes are
                    // stripped from both. For example, a WifiManager SSID of CAM_01 wrapped in
                    // double quotes matches a stored CAM_01.
                    WifiUtils.withContext(DeleteDeviceClickListener.this.activity).disconnect(new DisconnectListener());
                    WifiUtils.withContext(DeleteDeviceClickListener.this.activity).remove(DeleteDeviceClickListener.this.activity.lastSsid, new RemoveListener());
                }
            }
        });
    }
}
