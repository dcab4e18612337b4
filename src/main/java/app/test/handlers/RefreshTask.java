/*
 * Runnable whose only step is calling updateEmmcStorageInfo on its activity; the caller chooses
 * the thread it runs on.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;

public final class RefreshTask implements Runnable {

    public final TestActivity activity;

    public RefreshTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateEmmcStorageInfo();
    }
}
