/*
 * Only in test mode, shows the activity's rtcLayout and restarts handler message 90 so that a
 * single copy is pending, due in 3000 ms.
 */
package com.taldeza.dv.activitys.preview;

import android.view.View;

import settings.AppSettings;

public final class DelayedOverlayShowRunnable implements Runnable {
    public final PreviewActivity activity;

    public DelayedOverlayShowRunnable(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void run() {
        if (AppSettings.testMode) {
            activity.rtcLayout.setVisibility(View.VISIBLE);
            activity.handler.removeMessages(90);
            activity.handler.sendEmptyMessageDelayed(90, 3000L);
        }
    }
}
