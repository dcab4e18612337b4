/*
 * Opens the debug preferences screen, DbgPreferActivity, when the attached view is clicked, using
 * the preview activity as the starting context.
 */
package app.preview.tasks;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class OpenDebugSettingsListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public OpenDebugSettingsListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DbgPreferActivity.class);
        activity.startActivity(intent);
    }
}
