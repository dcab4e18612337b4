/*
 * On click, flips the GPS dashboard's visibility: it inverts the flag CameraUtils stores, writes
 * it back and shows or hides the view to match.
 */
package app.backplay.listener;

import android.view.View;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.selnelor.cameralib.utils.CameraUtils;

/**
 * 仪表盘显隐监听
 */
public final class DashboardToggleListener implements View.OnClickListener {

    public final BackPlayIjkActivity activity;

    public DashboardToggleListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a dashboard view nothing happens, and the stored flag is not flipped either.
        if (activity.dashboardView != null) {
            com.bumptech.glide.manager.g_2.l("BackPlayIjkActivity", "gpsview1 dashboardView!=null");
            // The new state is the inverse of the stored flag: a stored true gives isOn false, so
            // the view goes GONE.
            boolean isOn = !CameraUtils.isGpsViewVisible(activity.getApplicationContext());
            CameraUtils.setGpsViewVisible(activity.getApplicationContext(), isOn);
            activity.dashboardView.setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
    }
}
