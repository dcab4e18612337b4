/*
 * Routes view clicks to the activity's static switchItem with the clicked view's id and false,
 * exactly as ControlClickListener does.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

/**
 * 控件点击监听类。
 */
public final class ViewClickListener implements View.OnClickListener {

    public final BackPlayIjkActivity activity;

    public ViewClickListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BackPlayIjkActivity.switchItem(activity, v.getId(), false);
    }
}
