/*
 * Toggles the landscape control and title bars together when the video area is clicked, except
 * while screenMode is 1, when clicks are ignored. Showing the bars also schedules message 11 ten
 * seconds later.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;

public final class ToggleControlsListener implements View.OnClickListener {
    private final BackPlayVlcActivity activity;
    public ToggleControlsListener(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        com.bumptech.glide.manager.g_2.l("BackPlayVlcActivity", "mVideoLayout setOnClickListener");
        if (activity.screenMode == 1) {
            return;
        }
        if (activity.landControlLayout.getVisibility() == View.VISIBLE) {
            activity.landControlLayout.setVisibility(View.GONE);
            activity.landTitleLayout.setVisibility(View.GONE);
        } else {
            // Removing the pending message first restarts the 10 s timer on every show instead of
            // queuing several.
            activity.playbackHandler.removeMessages(11);
            activity.landControlLayout.setVisibility(View.VISIBLE);
            activity.landTitleLayout.setVisibility(View.VISIBLE);
            activity.playbackHandler.sendEmptyMessageDelayed(11, 10000L);
        }
    }
}
