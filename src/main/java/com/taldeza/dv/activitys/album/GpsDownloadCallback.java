/*
 * Reacts to the GPS file download for one album item. The error and completion callbacks both
 * dismiss the dialog and refresh thumbnails on the UI thread, then open the image detail for the
 * item at the stored position. Progress callbacks show the value in the progress bar.
 */
package com.taldeza.dv.activitys.album;

import androidx.fragment.app.SettingItemsAndLog;

import app.cydatec.FileListCallback;

import com.bumptech.glide.manager.g_2;

public final class GpsDownloadCallback implements FileListCallback {
    public final AlbumActivityRef host;
    public final int position;

    public GpsDownloadCallback(AlbumActivityRef host, int position) {
        this.host = host;
        this.position = position;
    }


    @Override
    /** 下载GSP文件出错 */
    public final void onItemChanged(int position, String errorMsg) {
        SettingItemsAndLog.logConcat("gps123 下载GSP文件错误 ", errorMsg, "AlbumActvity");
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.activity.dismissDialog();
                AlbumActvity.onThumbnailsReady(host.activity);
            }
        });
        // This runs on the calling thread, outside the posted Runnable, so it may start before the
        // dialog is dismissed. It uses the position stored at construction, not the position
        // argument.
        AlbumActvity.startImageDetail(host.activity, host.activity.pathConnections.get(this.position).getFileItem(), this.position);
    }


    @Override
    /** 下载GSP文件完成 */
    public final void onPathChanged(String newPath) {
        g_2.l("AlbumActvity", "gps123 下载GSP文件完成");
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.activity.dismissDialog();
                AlbumActvity.onThumbnailsReady(host.activity);
            }
        });
        AlbumActvity.startImageDetail(host.activity, host.activity.pathConnections.get(this.position).getFileItem(), this.position);
    }

    @Override
    /** 下载GSP文件的进度。 */
    public final void onScroll(float deltaX, float deltaY) {
        // Only deltaY carries the progress; deltaX is ignored.
        g_2.l("AlbumActvity", "gps123 下载GSP文件进度 " + deltaY);
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The float is shown as Java prints it, e.g. 42.5 becomes "42.5".
                host.activity.showProgressBar("" + deltaY);
            }
        });
    }
}
