/*
 * Opens the app preferences screen from the device manager. A click logs the tap, clears a stored
 * flag through PreferenceUtil, posts message 5015 to the activity's handler, then starts
 * AppPreferActivity.
 */
package com.taldeza.dv.activitys.devmanager;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.appsettings.AppPreferActivity;

import logging.FileLogger;
import prefs.PreferenceUtil;

public final class AppSettingsClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public AppSettingsClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FileLogger.logToFile("DeviceManagerActivity", "点击了APP设置按钮", "logUrl.txt");
        PreferenceUtil.setFlag(this.activity.getApplicationContext(), false);
        this.activity.handler.sendEmptyMessage(5015);
        // Request code 0 routes the returned result to the activity's onActivityResult.
        this.activity.startActivityForResult(new Intent(this.activity, AppPreferActivity.class), 0);
    }
}
