package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

import guard.ActivityGuard;
import logging.FileLogger;

public final class BackButtonClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public BackButtonClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileLogger.logInfo("PreviewActivity", "预览页面按了左上角返回");
        // Back is ignored only when ActivityGuard disallows it and orientation is 2; every other
        // case calls exitActivity.
        if (!ActivityGuard.isAllowed() && activity.orientation == 2) {
            return;
        }
        activity.exitActivity();
    }
}
