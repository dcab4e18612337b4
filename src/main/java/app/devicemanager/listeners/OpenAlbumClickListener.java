/*
 * On click, writes a log line to logUrl.txt and opens the album screen for a result.
 */
package app.devicemanager.listeners;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;

import logging.FileLogger;

public final class OpenAlbumClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public OpenAlbumClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FileLogger.writeLog("DeviceManagerActivity", "点击了本地相册按钮", "logUrl.txt");
        Intent intent = new Intent(activity, AlbumActvity.class);
        // The album screen gets filebrowserType 1. Request code 0 is also used by both add-device
        // listeners, so its result cannot be told apart from theirs by code alone.
        intent.putExtra("filebrowserType", 1);
        activity.startActivityForResult(intent, 0);
    }
}
