package com.selnelor.cameralib.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The scan screen's saved-network record: DeviceScanActivity writes the joined SSID under
 * "wifi_last_Connected_SSID" in the default preferences of this context, and reads it back here.
 */
public final class DeviceConfig {
    public final Context context;

    public DeviceConfig(Context context, boolean remember) {
        this.context = context;
    }

    public final String getLastConnectedSsid() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("wifi_last_Connected_SSID", "");
    }
}
