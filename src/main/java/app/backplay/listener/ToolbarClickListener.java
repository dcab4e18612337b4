/*
 * Restarts playback on click by stopping the current playback and then playing the current video.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

public final class ToolbarClickListener implements View.OnClickListener {

    public final BackPlayIjkActivity activity;

    public ToolbarClickListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // stopPlayback runs before playCurrentVideo, so the second call always begins from stopped
        // playback.
        activity.stopPlayback();
        activity.playCurrentVideo();
    }
}
