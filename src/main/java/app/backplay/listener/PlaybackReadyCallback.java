/*
 * Heartbeat callback that, on onReady, sends message 13 to the activity's playback handler, the
 * same message DurationLoader sends when the duration is known.
 */
package app.backplay.listener;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import device.HeartbeatManager;

public final class PlaybackReadyCallback implements HeartbeatManager.Callback {
    private final BackPlayVlcActivity activity;
    public PlaybackReadyCallback(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.playbackHandler.sendEmptyMessage(13);
    }
}
