/*
 * Click handler that closes the held AboutDeviceActivity by calling finish, whichever view was
 * clicked.
 */
package aboutdevice.listener;

import android.view.View;

import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final AboutDeviceActivity activity;

    public FinishClickListener(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
