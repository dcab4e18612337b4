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
        if (activity.displayMode == 1) {
            return;
        }
        if (activity.controlsLayout.getVisibility() == 0) {
            activity.controlsLayout.setVisibility(8);
            activity.titleLayout.setVisibility(8);
        } else {
            activity.handler.removeMessages(11);
            activity.controlsLayout.setVisibility(0);
            activity.titleLayout.setVisibility(0);
            activity.handler.sendEmptyMessageDelayed(11, 10000L);
        }
    }
}
