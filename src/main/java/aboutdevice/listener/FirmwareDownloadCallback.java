/*
 * Receives the firmware download's outcome for AboutDeviceActivity through three FileListCallback
 * methods, and makes every dialog change inside runOnUiThread. Completion stores the path, sets
 * downloadComplete and then calls startUpgrade. Progress values feed the dialog. Failure closes
 * the dialog and shows the message as a toast.
 */
package aboutdevice.listener;

import android.support.v4.media.LogMessages;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.aigz.R;

import app.cydatec.FileListCallback;
import logging.FileLogger;
import settings.AppSettings;

public final class FirmwareDownloadCallback implements FileListCallback {
    public final AboutDeviceActivity activity;

    public FirmwareDownloadCallback(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void onPathChanged(String path) {
        activity.localPackagePath = path;
        activity.downloadComplete = true;
        FileLogger.write("AboutDeviceActivity", "下载成功 " + path, "logDevUpgrade.txt");
        g_2.l("AboutDeviceActivity", " complete " + path);
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // For these two device models the dialog stays open, retitled for upload and reset
                // to 0, so it can show the next phase. Every other model closes it before
                // startUpgrade runs.
                if (activity.deviceModel.equals("BelbeFen") || activity.deviceModel.equals("gokeDvr")) {
                    activity.progressDialog.setTitle(activity.getString(R.string.upload_title));
                    activity.progressDialog.setProgress(0);
                } else {
                    activity.progressDialog.dismiss();
                }
                activity.startUpgrade();
            }
        });
    }

    @Override
    public final void onScroll(float f, final float progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                StringBuilder sb = LogMessages.startMessage(" progress ");
                sb.append(progress);
                g_2.l("AboutDeviceActivity", sb.toString());
                // The cast truncates the float, e.g. 47.9 shows as 47.
                activity.progressDialog.setProgress((int) progress);
            }
        });
    }

    @Override
    public final void onItemChanged(final int i, final String masage) {
        LogMessages.logToFile("下载失败 ", masage, "AboutDeviceActivity", "logDevUpgrade.txt");
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The dialog is closed and the failure message is shown; the code i is not used.
                activity.progressDialog.dismiss();
                AppSettings.showToast(activity.getApplicationContext(), LogMessages.startMessage("").append(masage).toString());
            }
        });
    }
}
