package listeners;

import android.view.View;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.aboutapp.AboutAppActivity;

/** The policy dialog's agree button on the about screen: stores the consent; the screen stays. */
public final class PolicyJumpToListener implements View.OnClickListener {
    public final AboutAppActivity activity;

    public PolicyJumpToListener(AboutAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CameraUtils.setAgreed(activity.getApplicationContext(), true);
    }
}
