/*
 * Handles the top-left back button. Every press is logged, but exitPreview is called only when
 * screenOrientation is not 2; otherwise the press is just logged.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;

import logging.FileLogger;

public final class PreviewBackListener implements View.OnClickListener {

    public final TestActivity activity;

    public PreviewBackListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileLogger.log("PreviewActivity", "预览页面按了左上角返回");
        if (this.activity.screenOrientation != 2) {
            this.activity.exitPreview();
        }
    }
}
