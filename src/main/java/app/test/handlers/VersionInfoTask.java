/*
 * Fills the testInfo text view with the camera firmware version name, the app version from
 * ActivityGuard, and the device package name as the model, then makes imgFullScreen visible.
 */
package app.test.handlers;

import android.view.View;
import android.widget.TextView;

import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;
import guard.ActivityGuard;

public final class VersionInfoTask implements Runnable {

    public final TestActivity activity;

    public VersionInfoTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView infoView = (TextView) this.activity.findViewById(R.id.testInfo);
        StringBuilder builder = new StringBuilder();
        // The text reads " 固件版本:<firmware> APP版本:<app>", with " 型号:<package name>" on a second
        // line.
        infoView.setText(
                builder.append(" 固件版本:").append(Utility.cameraDevice.deviceAttr.getVersionName())
                        .append(" APP版本:").append(ActivityGuard.getAppVersion(
                                this.activity.getApplicationContext())).append("\n 型号:")
                        .append(Utility.cameraDevice.deviceAttr.getVersionPackageName()).toString());
        this.activity.imgFullScreen.setVisibility(View.VISIBLE);
    }
}
