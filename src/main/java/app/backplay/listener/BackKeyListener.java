/*
 * Handles key presses from the ProcessDialog during playback. The back key goes to the activity's
 * exitActivity, whose result is returned, and every other key returns false.
 */
package app.backplay.listener;

import android.view.KeyEvent;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import app.dialog.ProcessDialog;

public final class BackKeyListener implements ProcessDialog.KeyListener {
    private final BackPlayVlcActivity activity;
    public BackKeyListener(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return activity.exitActivity();
        return false;
    }
}
