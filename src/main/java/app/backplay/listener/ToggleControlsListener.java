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
        if (activity.landControlLayout.getVisibility() == 0) {
            activity.landControlLayout.setVisibility(8);
            activity.landTitleLayout.setVisibility(8);
        } else {
            activity.playbackHandler.removeMessages(11);
            activity.landControlLayout.setVisibility(0);
            activity.landTitleLayout.setVisibility(0);
            activity.playbackHandler.sendEmptyMessageDelayed(11, 10000L);
        }
    }
}
