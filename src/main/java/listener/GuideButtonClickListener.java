package listener;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.guide.GuideConnectActivity;

/**
 * The guide's connect button: leaves the guide for the device scan screen, where the camera's
 * Wi-Fi is picked and joined.
 */
public final class GuideButtonClickListener implements View.OnClickListener {
    public final GuideConnectActivity activity;

    public GuideButtonClickListener(GuideConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, DeviceScanActivity.class));
        activity.finish();
    }
}
