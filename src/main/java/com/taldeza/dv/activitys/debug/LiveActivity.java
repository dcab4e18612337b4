package com.taldeza.dv.activitys.debug;

import android.os.Bundle;
import android.view.WindowManager;

import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.aigz.R;

import org.videolan.libvlc.util.VLCVideoLayout;

import java.util.List;

import app.activity.BaseActivity;
import app.player.PlayerControl;
import app.player.VlcPlayer;
import device.HeartbeatManager;
import logging.FileLogger;

/**
 * The live view opened instead of PreviewActivity when the player type is 3: the camera's first
 * RTSP preview stream played through app.player's VlcPlayer. Back returns RESULT_CANCELED to the
 * caller, as the preview does.
 */
public class LiveActivity extends BaseActivity {
    private static final String TAG = "LiveActivity";

    public VLCVideoLayout videoLayout;
    public PlayerControl player;
    public String rtspUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);
        videoLayout = (VLCVideoLayout) findViewById(R.id.live_video_layout);
    }

    @Override
    public void onStart() {
        super.onStart();
        player = new VlcPlayer(videoLayout, this);
        player.initPlayer();
        // The preview list may come from the device, so it is read off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PreviewToggleInfo> list = Utility.cameraDevice.getStreamProtocol().getPreviewList();
                final String url = list == null || list.isEmpty() ? null : list.get(0).getRtsp();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startStream(url);
                    }
                });
            }
        }).start();
    }

    /** With no preview stream there is nothing to show, so the screen closes, as the preview does. */
    public final void startStream(String url) {
        if (isFinishing() || player == null) {
            return;
        }
        if (url == null) {
            FileLogger.logError(TAG, "no preview stream");
            finish();
            return;
        }
        rtspUrl = url;
        FileLogger.logInfo(TAG, "play " + url);
        player.loadMedia(this, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        HeartbeatManager.getInstance().setBusy(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        HeartbeatManager.getInstance().setBusy(false);
    }

    @Override
    public void onStop() {
        // VlcPlayer.stop releases the player for good; onStart builds a new one.
        if (player != null) {
            player.stop();
            player = null;
        }
        super.onStop();
    }
}
