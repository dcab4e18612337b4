/*
 * Dialog button handler that only sets confirmed to true on the activity's uploader. The which
 * argument is ignored, so any button wired to it confirms.
 */
package aboutdevice.listener;

import android.content.DialogInterface;

import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;

public final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    public final AboutDeviceActivity activity;

    public UpgradeConfirmListener(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.uploader.confirmed = true;
    }
}
