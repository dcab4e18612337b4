package listeners;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.aboutapp.AboutAppActivity;
import com.taldeza.dv.activitys.splash.AgreenActivity;

/** The policy dialog's privacy policy link on the about screen: opens it in AgreenActivity. */
public final class PolicyRightClickListener implements View.OnClickListener {
    public final AboutAppActivity activity;

    public PolicyRightClickListener(AboutAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AgreenActivity.class);
        intent.putExtra("agreement", 1);
        activity.startActivity(intent);
    }
}
