/*
 * Shows the activity's rtcLayout and restarts message 90 so one copy is due in 1000 ms. Unlike
 * DelayedOverlayShowRunnable, it ignores test mode.
 */
package com.taldeza.dv.activitys.preview;

import android.view.View;

public final class OverlayShowRunnable implements Runnable {
    public final PreviewActivity activity;

    public OverlayShowRunnable(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void run() {
        activity.rtcLayout.setVisibility(View.VISIBLE);
        activity.handler.removeMessages(90);
        activity.handler.sendEmptyMessageDelayed(90, 1000L);
    }
}
