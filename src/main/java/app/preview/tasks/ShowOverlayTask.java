/*
 * Makes the activity's fullScreenIcon visible and changes nothing else.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class ShowOverlayTask implements Runnable {
    public final PreviewActivity activity;

    public ShowOverlayTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.fullScreenIcon.setVisibility(View.VISIBLE);
    }
}
