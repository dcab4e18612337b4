/*
 * Saves the three switches of the scan screen as boolean settings through CameraUtils, chosen by
 * the switch's view id. The RSSI and Wi-Fi name switches also refresh the device list adapter; the
 * auto-exit switch only stores its value.
 */
package com.taldeza.dv.activitys.devmanager;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;

public final class ScanSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final DeviceScanActivity activity;

    public ScanSwitchCheckedListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An if/else chain on getId is used instead of a switch, which matches the suppressed
        // NonConstantResourceId lint check.
        if (buttonView.getId() == R.id.switchRssi) {
            CameraUtils.putBoolean(this.activity.getApplicationContext(), "is_rssi_auto_connect", isChecked);
            this.activity.adapter.notifyDataSetChanged();
        } else if (buttonView.getId() == R.id.switchAutoExit) {
            CameraUtils.putBoolean(this.activity.getApplicationContext(), "is_test_pass_auto_exit", isChecked);
        } else if (buttonView.getId() == R.id.switchWifiName) {
            CameraUtils.putBoolean(this.activity.getApplicationContext(), "is_wifiname_auto_connect", isChecked);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
