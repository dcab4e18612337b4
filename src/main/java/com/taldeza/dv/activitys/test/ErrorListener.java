package com.taldeza.dv.activitys.test;

import androidx.activity.ProtocolAndWifiStrings;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;

import app.camera.CameraDevice;

import settings.AppSettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Handles ijkplayer preview errors for TestActivity by counting them on the activity. After more
 * than three errors it shows a toast and stops loading. Otherwise it posts restart message 3 to
 * the activity's handler. For the eeasytechDvr protocol that happens after 1 s, once the client
 * has re-registered; for other protocols it happens after 3 s.
 */
public final class ErrorListener implements IMediaPlayer.OnErrorListener {
    public final TestActivity activity;

    public ErrorListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, int extra) {
        g_2.l("PreviewActivity", "预览错误 what " + what + " extra " + extra);

        // The count is not reset here, so errors add up: the fourth error makes it 4, passes the >
        // 3 test and ends the retries.
        activity.errorCount++;

        FileLogger.log("PreviewActivity", "ijkplayer 报错 what " + what + " extra " + extra);
        if (activity.errorCount > 3) {
            String product = Utility.cameraDevice.deviceAttr.getProduct();
            // A null product becomes "general", which lacks "encrypted", so it gets the
            // player-exception toast.
            if (product == null) product = "general";
            if (product.contains("encrypted")) {
                AppSettings.showToast(activity.getApplicationContext(), activity.getString(R.string.encryption_failed));
            } else {
                AppSettings.showToast(activity.getApplicationContext(), activity.getString(R.string.player_exception));
            }
            TestActivity.finishBrowseLoading(activity);
            return true;
        }

        if (ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "eeasytechDvr")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    cameraDevice.getStreamProtocol().unregisterClient(null, null);
                    cameraDevice.getStreamProtocol().registerClient(null, null);

                    FileLogger.log("PreviewActivity", "重启播放线程");
                    // Removing any pending message 3 first keeps several quick errors from
                    // queueing several restarts.
                    activity.messageHandler.removeMessages(3);
                    activity.messageHandler.sendEmptyMessageDelayed(3, 1000);

                }
            }).start();
        } else {
            FileLogger.log("PreviewActivity", "重启播放线程");
            activity.messageHandler.removeMessages(3);
            activity.messageHandler.sendEmptyMessageDelayed(3, 3000);
        }
        return true;
    }
}
