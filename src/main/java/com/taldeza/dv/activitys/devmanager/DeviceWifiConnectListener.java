/*
 * Handles the outcome of a WifiUtils connection attempt started by DeviceManagerActivity. Success
 * clears the connecting flag and hands over to onDeviceConnected. Failure is sorted by error code.
 * A timeout while the phone is already on the target network is rechecked as a connection, and a
 * scan failure is retried through handler message 5040. The remaining cases clear the connecting
 * state and tell the user what went wrong, mostly through the system settings dialog, which
 * carries the SSID and the default password.
 */
package com.taldeza.dv.activitys.devmanager;

import android.text.TextUtils;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import logging.FileLogger;
import settings.AppSettings;

public final class DeviceWifiConnectListener implements ConnectionSuccessListener {
    public final DeviceManagerActivity activity;

    public DeviceWifiConnectListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void success() {
        FileLogger.log("DeviceManagerActivity", "连接成功 success()");
        // The join is finished, so the flag is cleared. The connecting dialog is reset only when
        // wifiConnected is set.
        this.activity.connecting = false;
        if (DeviceManagerActivity.wifiConnected) {
            this.activity.resetConnecting();
        }
        // onDeviceConnected runs whether or not wifiConnected was set.
        this.activity.onDeviceConnected();
    }

    @Override
    public final void failed(ConnectionErrorCode e) {
        if (e == ConnectionErrorCode.TIMEOUT_OCCURRED) {
            DeviceManagerActivity deviceManagerActivity = this.activity;
            // The timeout may be reported although the phone already joined the target network
            if (deviceManagerActivity.isConnectedTo(deviceManagerActivity.connectingSsid.replace("\"", ""))) {
                // firstCheck is set before checkWifiConnected runs. If that check fails, the
                // connecting dialog is reset. In either case the failure dialogs below are
                // skipped.
                this.activity.firstCheck = true;
                if (this.activity.checkWifiConnected()) {
                    FileLogger.log("DeviceManagerActivity", "连接成功，是我们的设备");
                } else {
                    this.activity.resetConnecting();
                }
                return;
            }
            FileLogger.log("DeviceManagerActivity", "超时");
        }
        if (e == ConnectionErrorCode.COULD_NOT_SCAN) {
            // COULD_NOT_SCAN returns before the connecting flag and dialog are reset, so the
            // attempt stays in progress while message 5040 is delivered one second later.
            this.activity.handler.sendEmptyMessageDelayed(5040, 1000);
            return;
        }
        this.activity.connecting = false;
        this.activity.resetConnecting();
        // The default device password from resources is filled into the dialog text of the timeout
        // branch and the generic branch.
        String pwd = this.activity.getString(R.string.defult_pwd);
        if (e == ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING) {
            String pkg = CameraUtils.getDevicePackage(this.activity.getApplicationContext());
            g_2.l("DeviceManagerActivity", "devPkg " + pkg);
            // The hint dialog is shown only for a stored device package that starts with "hime."
            // or contains "dual". An empty package, or any other package, gives the plain
            // not-found tip.
            if (TextUtils.isEmpty(pkg) || (!pkg.startsWith("hime.") && !pkg.contains("dual"))) {
                AppSettings.showTip(this.activity.getApplicationContext(), this.activity.getString(R.string.not_found_nearby));
                return;
            }
            DeviceManagerActivity deviceManagerActivity2 = this.activity;
            // pendingSsid is cleared in this branch and in the timeout branch, but left as is for
            // authentication and other errors.
            deviceManagerActivity2.pendingSsid = null;
            deviceManagerActivity2.showSystemSettingsDialog(this.activity.getString(R.string.mst_8629q_wifi_tips), this.activity.getString(R.string.ok), null);
        } else if (e == ConnectionErrorCode.TIMEOUT_OCCURRED) {
            DeviceManagerActivity deviceManagerActivity3 = this.activity;
            deviceManagerActivity3.pendingSsid = null;
            // The format string receives three arguments: the timeout text, the SSID being joined
            // and the default password.
            deviceManagerActivity3.showSystemSettingsDialog(String.format(deviceManagerActivity3.getString(R.string.wifi_go_system_set_tips), new Object[]{this.activity.getString(R.string.connect_timeout), this.activity.connectingSsid, pwd}), this.activity.getString(R.string.cancel), this.activity.getString(R.string.i_know));
        } else {
            String err = this.activity.getString(R.string.connect_failed);
            if (e == ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED) {
                StringBuilder sb = new StringBuilder();
                sb.append("连接失败，密码错误! WIFI:");
                sb.append(this.activity.connectingSsid);
                FileLogger.log("DeviceManagerActivity", sb.toString());
                AppSettings.showTip(this.activity.getApplicationContext(), this.activity.getString(R.string.password_error_tips));
                return;
            }
            // Other codes get the failure text plus the error code's string form: the
            // connect_failed text, a space, then the enum constant.
            String tips = err + " " + e;
            DeviceManagerActivity deviceManagerActivity4 = this.activity;
            deviceManagerActivity4.showSystemSettingsDialog(String.format(deviceManagerActivity4.getString(R.string.wifi_go_system_set_tips), new Object[]{tips, this.activity.connectingSsid, pwd}), this.activity.getString(R.string.cancel), this.activity.getString(R.string.i_know));
        }
    }
}
