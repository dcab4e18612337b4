/*
 * Stops the video icon's animation before hiding it, then hides the REC text. INVISIBLE keeps the
 * layout space of both views, unlike GONE.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;

/**
 * 隐藏加载动画
 */
public final class HideOverlayTask implements Runnable {

    public final TestActivity activity;

    public HideOverlayTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.videoIcon.clearAnimation();
        this.activity.videoIcon.setVisibility(View.INVISIBLE);
        this.activity.tvRec.setVisibility(View.INVISIBLE);
    }
}
