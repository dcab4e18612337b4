/*
 * Handles the activation screen's one button. Each tap runs one activation step, chosen from state
 * the activity keeps: the support check, then fetching the URL, then requesting the ID, then
 * setting the ID.
 */
package app.activate;

import android.view.View;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.aigz.R;

public final class ActivateButtonListener implements View.OnClickListener {
    public final ActivateSpeechActivity activity;

    @Override
    public final void onClick(View v) {
        // When the button shows the back string, activation is over, so a tap only closes the
        // screen.
        if (this.activity.activateButton.getText().toString().equals(this.activity.getString(R.string.back))) {
            this.activity.finish();
            return;
        }
        if (this.activity.activateState == 2) {
            this.activity.sendStateText(this.activity.getString(R.string.activated));
            return;
        }
        // The button is disabled before the step starts; the step's failure paths turn it back on,
        // as the ID poll task does.
        this.activity.setButtonEnabled(false);
        ActivateSpeechActivity activity = this.activity;
        if (activity.activateState != 1) {
            activity.checkSpeechSupport();
        } else if (activity.activateUrl == null) {
            activity.fetchActivateUrl();
        } else if (activity.activateId == null) {
            ActivateSpeechActivity.requestActivateId(activity, false);
        } else if (!activity.activated) {
            activity.setActivateId();
        }
    }

    public ActivateButtonListener(ActivateSpeechActivity activity) {
        this.activity = activity;
    }
}
