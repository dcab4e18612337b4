/*
 * Hides the tv_time clock and, only in test mode, shows the RTC test text and the send-command
 * button.
 */
package app.preview.tasks;

import android.view.View;
import android.widget.TextClock;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;

import settings.AppSettings;

public final class HideClockShowControlsTask implements Runnable {
    public final PreviewActivity activity;

    public HideClockShowControlsTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        ((TextClock) activity.findViewById(R.id.tv_time)).setVisibility(View.GONE);
        if (AppSettings.testMode) {
            activity.rtcTestText.setVisibility(View.VISIBLE);
            activity.sendCmdButton.setVisibility(View.VISIBLE);
        }
    }
}
