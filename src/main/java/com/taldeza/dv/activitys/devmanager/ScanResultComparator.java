/*
 * Sorts Wi-Fi scan results for DeviceScanActivity's device list, reading the filter through the
 * adapter's outer activity context.
 */
package com.taldeza.dv.activitys.devmanager;

import android.net.wifi.ScanResult;

import com.selnelor.cameralib.utils.LocalDeviceFilterManager;

import java.util.Comparator;

import settings.AppSettings;

/**
 * Orders scan results for the device list. The filter grouping applies only while
 * AppSettings.testMode is set.
 */
public final class ScanResultComparator implements Comparator {
    public final DeviceScanActivity.DeviceListAdapter holder;

    public ScanResultComparator(DeviceScanActivity.DeviceListAdapter deviceListAdapter) {
        this.holder = deviceListAdapter;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        ScanResult result1 = (ScanResult) obj;
        ScanResult result2 = (ScanResult) obj2;
        // Non-filtered devices first, then by signal strength
        if (AppSettings.testMode) {
            // value1 and i are 1 for a result that is not filtered and 0 for a filtered one. So i
            // - value1 is -1 when only result1 passes the filter, which places it first.
            int value1 = LocalDeviceFilterManager.getInstance().isFiltered(result1.SSID, this.holder.outer.getApplicationContext()) ^ true ? 1 : 0;
            int i = 1;
            if (LocalDeviceFilterManager.getInstance().isFiltered(result2.SSID, this.holder.outer.getApplicationContext()) ^ true ? false : true) {
                i = 0;
            }
            if (value1 != i) {
                return i - value1;
            }
        }
        // Levels sort in descending order. With result1 at -40 dBm and result2 at -70, the result
        // is -30, so the stronger result1 comes first.
        return result2.level - result1.level;
    }
}
