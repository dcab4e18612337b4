/*
 * Makes rtcTestText and sendCmdButton visible with no test-mode check. HideClockShowControlsTask,
 * by contrast, shows them only when AppSettings.testMode is set.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class ShowControlsTask implements Runnable {
    public final PreviewActivity activity;

    public ShowControlsTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        activity.rtcTestText.setVisibility(View.VISIBLE);
        activity.sendCmdButton.setVisibility(View.VISIBLE);
    }
}
