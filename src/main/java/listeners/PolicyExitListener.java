package listeners;

import android.view.View;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.aboutapp.AboutAppActivity;

import app.activity.ActivityStack;

/**
 * The policy dialog's decline button on the about screen: the consent is withdrawn and the app
 * closes, so the next start asks again.
 */
public final class PolicyExitListener implements View.OnClickListener {
    public final AboutAppActivity activity;

    public PolicyExitListener(AboutAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CameraUtils.setAgreed(activity.getApplicationContext(), false);
        ActivityStack.getInstance().finishAll();
        activity.finish();
    }
}
