/*
 * When the player is prepared, queues handler message 60 for 400 ms later and resizes the video
 * view. runOnUiThread runs the resize at once when already on the UI thread and posts it
 * otherwise.
 */
package com.taldeza.dv.activitys.preview;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PlayerPreparedListener implements IMediaPlayer.OnPreparedListener {
    public final PreviewActivity activity;

    public PlayerPreparedListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(IMediaPlayer iMediaPlayer) {
        activity.handler.sendEmptyMessageDelayed(60, 400L);

        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.resizeVideoView(null);
            }
        });
    }
}
