/*
 * Player completion listener that restarts playback. If playUrl is set it plays that path again;
 * otherwise it logs the end to logException.txt and restarts the IJK player through
 * startIjkPlayer3 with true.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;

import logging.FileLogger;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class CompletionListener implements IMediaPlayer.OnCompletionListener {

    public final TestActivity activity;

    public CompletionListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(IMediaPlayer mediaPlayer) {
        String videoPath = this.activity.playUrl;
        // FormatClickListener clears playUrl before formatting, so a completion after that takes
        // the reconnect branch.
        if (videoPath != null) {
            TestActivity.playVideoPath(this.activity, videoPath);
        } else {
            FileLogger.write("PreviewActivity", "预览界面，播放器认为播放结束了 重连...", "logException.txt");
            TestActivity.startIjkPlayer3(this.activity, true);
        }
    }
}
