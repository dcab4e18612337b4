/*
 * Once the player is prepared, posts message 60 to the activity's handler after 400 ms. It
 * reapplies the orientation layout through runOnUiThread so the views change on the UI thread.
 */
package com.taldeza.dv.activitys.test;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class PreparedListener implements IMediaPlayer.OnPreparedListener {

    public final TestActivity activity;

    public PreparedListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        activity.messageHandler.sendEmptyMessageDelayed(60, 400);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adjustLayoutForOrientation(null);
            }
        });
    }
}
