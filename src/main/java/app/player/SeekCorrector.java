/*
 * Polls a PlayerControl every 16 ms on a Handler and seeks back to seekPosition, then resumes,
 * whenever playback runs past the cached duration or sits before seekPosition.
 */
package app.player;

import android.os.Handler;

/**
 * 用于确保 MediaPlayer 在设置进度后能够正确跳转时间节点的修正类。
 * 如果播放进度超出时长或早于指定位置，就跳回指定位置并继续播放。
 */
public final class SeekCorrector {
    public final PlayerControl player;
    public long seekPosition;
    public Handler handler;
    public long duration;

    /**
     * 构造函数。
     * @param player 要控制的播放器实例。
     */
    public SeekCorrector(PlayerControl player) {
        this.player = player;
        // Handler() binds to the calling thread's Looper, so the corrector must be built on a
        // thread that has one.
        this.handler = new Handler();
    }

    /**
     * 确保 MediaPlayer 跳转到指定时间节点。
     */
    public final void correctSeek() {
        // Re-reads duration while it is unset or shorter than the target, e.g. a cached 0 with
        // seekPosition 5000.
        if (duration == 0 || duration < seekPosition) {
            duration = player.getDuration();
        }
        if (player.getCurrentPosition() > duration) {
            player.seekToPosition(seekPosition);
            player.play();
        } else if (player.getCurrentPosition() < seekPosition) {
            player.seekToPosition(seekPosition);
            player.play();
        }
        // Each run schedules the next, so polling never stops once started.
        handler.postDelayed(()->{
            correctSeek();
        }, 16); // 重新调用correctSeek()方法，以便继续修正时间节点。
    }
}
