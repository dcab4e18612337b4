package helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * Holds the feedback screen's loading dialog between taps. The activity is kept through a weak
 * reference, and dismiss() drops the dialog, so the helper does not keep a closed screen alive.
 */
public final class LoadingDialogHelper {
    public static AlertDialog dialog;
    public static WeakReference<Activity> activityRef;

    /** Closes the dialog if it is showing and its activity is still alive, then drops it so no closed screen is held. */
    public static void dismiss() {
        if (dialog == null || activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activityRef = null;
    }
}
