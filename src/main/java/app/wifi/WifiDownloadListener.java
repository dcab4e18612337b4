/*
 * Callback for the wifi list download, which logs failures and progress to logConnect.txt. When
 * the download completes, it renames the finished .temp file to .txt. Only if that rename succeeds
 * does it ask the manager to read the list into preferences.
 */
package app.wifi;

import android.content.Context;

import com.bumptech.glide.manager.g_2;

import app.cydatec.FileListCallback;
import app.cydatec.FileUtils;
import logging.FileLogger;

public final class WifiDownloadListener implements FileListCallback {
    public final Context context;
    public final WifiListManager manager;

    public WifiDownloadListener(WifiListManager autoDownloadWifiListManager, Context context) {
        this.manager = autoDownloadWifiListManager;
        this.context = context;
    }

    @Override // app.cydatec.FileListCallback
    public final void onItemChanged(int code, String error) {
        // Failures are only logged. No retry is made and the manager is not notified.
        FileLogger.log("AutoDownloadWifiListManager", "下载失败 code " + code + " error " + error, "logConnect.txt");
    }

    @Override // app.cydatec.FileListCallback
    public final void onPathChanged(String str) {
        FileLogger.log("AutoDownloadWifiListManager", "下载完成 " + str, "logConnect.txt");
        // Every ".temp" in the path becomes ".txt". For example, .../wifiList/list.temp is renamed
        // to .../wifiList/list.txt, the name loadWifiList looks for.
        boolean renamed = FileUtils.renameFile(str, str.replace(".temp", ".txt"));
        androidx.activity.LogLines.appendAndLog(new StringBuilder().append("重命名 "), renamed ? "成功" : "失败",
                "AutoDownloadWifiListManager");
        if (renamed) {
            // Reading is skipped when the rename fails, so a partly named file is never parsed.
            this.manager.loadWifiList(this.context);
        }
    }

    @Override // app.cydatec.FileListCallback
    public final void onScroll(float current, float progress) {
        // Only the progress argument is logged. The current value is ignored.
        g_2.l("AutoDownloadWifiListManager", "下载进度 " + progress);
    }
}
