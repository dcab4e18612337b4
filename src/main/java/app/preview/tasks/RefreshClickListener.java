/*
 * A click runs PreviewActivity.syncRtcTime for the activity this listener was built with; the
 * clicked view itself is not used.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public RefreshClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PreviewActivity.syncRtcTime(activity);
    }
}
