/*
 * Click handler for the firmware button. If the activity reports a usable local package, it starts
 * the upgrade at once. Otherwise it logs, shows the progress dialog titled for download, and
 * downloads from the activity's downloadPath into the firmware directory. Progress, completion and
 * failure then reach FirmwareDownloadCallback, which calls startUpgrade on success.
 */
package aboutdevice.listener;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.SsidUtils;

import app.cydatec.FileUtils;
import storage.StoragePaths;
import logging.FileLogger;

public final class DownloadClickListener implements View.OnClickListener {
    public final AboutDeviceActivity activity;

    public DownloadClickListener(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        if (activity.checkLocalPackage()) {
            activity.startUpgrade();
        } else {
            AboutDeviceActivity handler = activity;
            FileLogger.write("AboutDeviceActivity", "准备下载固件 " + handler.localPackagePath, "logDevUpgrade.txt");
            g_2.l("AboutDeviceActivity", "download()");
            // A null or empty downloadPath ends the click after logging, with no dialog shown and
            // no download started.
            if (TextUtils.isEmpty(handler.downloadPath)) {
                FileLogger.write("AboutDeviceActivity", "downloadPath 为空 ", "logDevUpgrade.txt");
                androidx.activity.LogLines.appendAndLog(new StringBuilder().append("download() "), handler.downloadPath, "AboutDeviceActivity");
                return;
            }
            handler.progressDialog.setTitle(handler.getString(R.string.download_title));
            handler.progressDialog.show();
            // The saved file name is derived from downloadPath itself by SsidUtils.getFileName.
            FileUtils.downloadFile(handler.downloadPath, StoragePaths.getFirmwareDir(handler), SsidUtils.getFileName(handler.downloadPath), new FirmwareDownloadCallback(handler));
        }
    }
}
