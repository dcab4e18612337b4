/*
 * Forwards clicks on control views to the activity's static switchItem, passing the clicked view's
 * id and false.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

/**
 * 控制按钮点击监听类
 */
public final class ControlClickListener implements View.OnClickListener {

    public final BackPlayIjkActivity activity;

    public ControlClickListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so one instance can serve several buttons.
        BackPlayIjkActivity.switchItem(activity, v.getId(), false);
    }
}
