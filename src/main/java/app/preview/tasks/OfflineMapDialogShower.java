/*
 * An offline-map click shows a confirm dialog whose confirm action is WifiForgetClickListener. The
 * dialog is built once and cached on the activity.
 */
package app.preview.tasks;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;

import dialog.ConfirmDialog;
import mapinterface.OfflineMapCallback;

public final class OfflineMapDialogShower implements OfflineMapCallback {
    public final PreviewActivity activity;

    public OfflineMapDialogShower(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOfflineMapClick() {
        // Later clicks reuse the cached dialog, so its texts and listener are fixed by the first
        // click.
        if (activity.confirmDialog == null) {
            activity.confirmDialog = ConfirmDialog.newInstance(activity.getString(R.string.dialog_tips), activity.getString(R.string.offline_map_tips), activity.getString(R.string.cancel), activity.getString(R.string.ok));
            activity.confirmDialog.confirmListener = new WifiForgetClickListener(activity);
        }
        // The dialog is still created and cached while the activity is finishing; only the show is
        // skipped.
        if (!activity.isFinishing()) {
            activity.confirmDialog.show(activity.getFragmentManager(), null);
        }
    }
}
