/*
 * Treats every completion event from the player as a cue to restart playback. It logs the event,
 * including to logException.txt, and then calls PreviewActivity.startIjkPlayer2 with true.
 */
package app.preview.tasks;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.preview.PreviewActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import logging.FileLogger;

public final class ReconnectOnCompletion implements IMediaPlayer.OnCompletionListener {
    public final PreviewActivity activity;

    public ReconnectOnCompletion(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(IMediaPlayer iMediaPlayer) {
        FileLogger.logDebug("PreviewActivity", "重连...");
        FileLogger.logToFile("PreviewActivity", "预览界面，播放器认为播放结束了", "logException.txt");
        g_2.n("PreviewActivity", "重连...");
        // This runs on each completion, with no delay or retry limit in this listener.
        PreviewActivity.startIjkPlayer2(activity, true);
    }
}
