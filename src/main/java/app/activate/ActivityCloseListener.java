/*
 * Closes the activation activity it holds when the attached view is clicked, and does nothing
 * else.
 */
package app.activate;

import android.view.View;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;

public final class ActivityCloseListener implements View.OnClickListener {
    public final ActivateSpeechActivity activity;

    public ActivityCloseListener(ActivateSpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
