/*
 * Click handler that shows a please-wait message dialog and then runs SendLogRunnable on a new
 * thread, keeping that work off the UI thread.
 */
package aboutdevice.listener;

import android.view.View;

import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.aboutdevice.SendLogRunnable;
import com.taldeza.dv.aigz.R;

public final class TestClickListener implements View.OnClickListener {
    public final AboutDeviceActivity activity;

    public TestClickListener(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(View view) {
        activity.showMessageDialog(activity.getString(R.string.dialog_tips), activity.getString(R.string.please_wait), -1);
        new Thread(new SendLogRunnable(activity)).start();
    }
}
