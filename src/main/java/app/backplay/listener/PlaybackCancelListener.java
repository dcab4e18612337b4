/*
 * When the dialog it is set on is cancelled, ends the BackPlayVlcActivity through
 * finishWithResult, so cancelling ends the screen rather than only the dialog.
 */
package app.backplay.listener;

import android.content.DialogInterface;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;

public final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    private final BackPlayVlcActivity activity;
    public PlaybackCancelListener(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishWithResult();
    }
}
