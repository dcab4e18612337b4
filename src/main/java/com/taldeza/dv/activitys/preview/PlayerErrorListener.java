/*
 * Handles ijkplayer preview errors by counting them in the activity's retryCount, then either
 * gives up or schedules a restart through handler message 3. Every path returns true, which
 * reports the error to the player as handled.
 */
package com.taldeza.dv.activitys.preview;

import androidx.activity.ProtocolAndWifiStrings;

import app.camera.CameraDevice;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;

import settings.AppSettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
    public final PreviewActivity activity;

    public PlayerErrorListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        com.bumptech.glide.manager.g_2.l("PreviewActivity","预览错误 what " + what + " extra " + extra);
        // Incremented before the check, so errors one to three retry and the fourth gives up,
        // since a count of 4 passes the > 3 test.
        activity.retryCount++;
        String errorMessage;
        FileLogger.log("PreviewActivity", "ijkplayer 报错 what " + what + " extra " + extra);
        if (activity.retryCount > 3) {
            String product = Utility.cameraDevice.deviceAttr.getProduct();
            // A null product counts as "general". A product name containing "encrypted" gets the
            // encryption-failed text instead of the generic player error.
            if (!(product == null ? "general" : product).contains("encrypted")) {
                errorMessage = activity.getString(R.string.player_exception);
            } else {
                errorMessage = activity.getString(R.string.encryption_failed);
            }
            AppSettings.showToast(activity.getApplicationContext(), errorMessage);
            PreviewActivity.onBrowseFileLoaded(activity);
            return true;
        }
        // StopRecordingRunnable sets isPlaybackPending before opening device settings; while it is
        // true, this re-register path is skipped.
        if (ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "eeasytechDvr") && !activity.isPlaybackPending) {
            // re-register with the device off the main thread, then restart playback
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    CameraDevice camera = Utility.cameraDevice;
                    camera.getStreamProtocol().unregisterClient(null, null);
                    camera.getStreamProtocol().registerClient(null, null);
                    FileLogger.log("PreviewActivity", "注册 重启播放线程");
                    activity.handler.removeMessages(3);
                    activity.handler.sendEmptyMessageDelayed(3, 5000L);
                }
            }).start();
            return true;
        }
        FileLogger.log("PreviewActivity", "重启播放线程");
        // Removing before sending keeps a single restart queued, so repeated errors push the
        // restart back instead of stacking it. This path waits 3000 ms, against 5000 ms after
        // re-registering.
        activity.handler.removeMessages(3);
        activity.handler.sendEmptyMessageDelayed(3, 3000L);
        return true;
    }
}
