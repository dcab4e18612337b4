/*
 * Receives the progress, failure and completion callbacks of the firmware download started by
 * UpgradeManager.startDownload and logs each to the upgrade log file. On completion the file,
 * saved under a .temp name, gets its .sw name back, and the upgrade record is saved.
 */
package app.firmware.upgrade;

import android.content.Context;

import app.cydatec.FileListCallback;
import app.cydatec.FileUtils;
import logging.FileLogger;

public final class DownloadListener implements FileListCallback {
    private final UpgradeManager manager;
    private final Context context;

    public DownloadListener(UpgradeManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onScroll(float cur, float total) {
        FileLogger.log(UpgradeManager.SF_TAG, "下载进度 " + total, UpgradeManager.LOG_FILE_NAME);
    }

    @Override
    public void onItemChanged(int code, String msg) {
        FileLogger.log(UpgradeManager.SF_TAG, "下载失败 code " + code + " error " + msg, UpgradeManager.LOG_FILE_NAME);
    }

    @Override
    public void onPathChanged(String dst) {
        FileLogger.log(UpgradeManager.SF_TAG, "下载完成 " + dst, UpgradeManager.LOG_FILE_NAME);

        // Every ".temp" in the path is replaced, e.g. /fw/cam.temp becomes /fw/cam.sw, the name
        // startDownload checks for.
        String sw = dst.replace(UpgradeManager.TEMP_NAME, UpgradeManager.SW_NAME);
        boolean renamed = FileUtils.renameFile(dst, sw);

        // Saved even when the rename fails.
        manager.saveUpgradeRecord(context);

        FileLogger.log(UpgradeManager.SF_TAG, "重命名固件 " + (renamed ? "成功" : "失败"), UpgradeManager.LOG_FILE_NAME);
    }
}
