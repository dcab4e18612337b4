/*
 * A Runnable that calls the activity's updateSdStorage and does nothing else.
 */
package app.preview.tasks;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class PreviewRefresher implements Runnable {
    public final PreviewActivity activity;

    public PreviewRefresher(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateSdStorage();
    }
}
