/*
 * Stops the recording icon's animation and hides the icon and its recording text.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class HideRecordingIndicatorTask implements Runnable {
    public final PreviewActivity activity;

    public HideRecordingIndicatorTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        activity.videoIcon.clearAnimation();
        // INVISIBLE keeps both views' layout space, so nothing around them shifts.
        activity.videoIcon.setVisibility(View.INVISIBLE);
        activity.recText.setVisibility(View.INVISIBLE);
    }
}
