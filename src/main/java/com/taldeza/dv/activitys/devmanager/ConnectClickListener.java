/*
 * Handles the connect button in three checks: permissions first, then the GPS location provider,
 * then whether a factory restore is running. Only when all pass does the activity's
 * onDeviceClicked start the connection. Each blocked step shows a message or dialog and stops
 * there.
 */
package com.taldeza.dv.activitys.devmanager;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.taldeza.dv.aigz.R;

import dialog.WifiPasswordDialog;
import logging.FileLogger;
import permission.PermissionUtils;
import settings.AppSettings;

public final class ConnectClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public ConnectClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String[] permissions;
        FileLogger.logToFile("DeviceManagerActivity", "点击了连接按钮", "logUrl.txt");
        Context context = this.activity.getApplicationContext();
        // API 33 (Android 13) and up need the NEARBY_PERMISSIONS set; older versions use
        // LEGACY_PERMISSIONS.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = DeviceManagerActivity.NEARBY_PERMISSIONS;
        } else {
            permissions = DeviceManagerActivity.LEGACY_PERMISSIONS;
        }
        if (!PermissionUtils.hasPermissions(context, permissions)) {
            AppSettings.showWarning(this.activity.getApplicationContext(), this.activity.getString(R.string.missing_permission));
            FileLogger.logToFile("DeviceManagerActivity", "没有权限，返回", "logConnect.txt");
        } else if (!((LocationManager) this.activity.getApplicationContext().getSystemService("location")).isProviderEnabled("gps")) {
            String str = this.activity.connectingSsid;
            String ssid = str;
            this.activity.tipsDialog = new WifiPasswordDialog();
            Bundle args = new Bundle();
            args.putString("SSID", ssid);
            this.activity.tipsDialog.setArguments(args);
            this.activity.tipsDialog.handler = this.activity.handler;
            this.activity.tipsDialog.show(this.activity.getFragmentManager(), null);
        } else {
            FileLogger.logToFile("DeviceManagerActivity", "有权限", "logUrl.txt");
            // A running factory restore blocks the connection attempt with a tip.
            if (this.activity.isRestoring()) {
                AppSettings.showTip(this.activity.getApplicationContext(), this.activity.getString(R.string.tips_restoreing));
                FileLogger.logToFile("DeviceManagerActivity", "正在恢复工厂设置，返回", "logUrl.txt");
                return;
            }
            this.activity.onDeviceClicked();
        }
    }
}
