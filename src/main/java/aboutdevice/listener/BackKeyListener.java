/*
 * Dialog key listener that routes a back-key press to the activity. A key-down of the back key is
 * logged and forwarded to onBackPressed. Any other key or action returns false, so the dialog's
 * own handling runs.
 */
package aboutdevice.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final AboutDeviceActivity activity;

    public BackKeyListener(AboutDeviceActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // only ACTION_DOWN (0) of KEYCODE_BACK (4) is handled
        if (event.getAction() != 0) {
            return false;
        }
        if (keyCode != 4) {
            return false;
        }
        g_2.l("AboutDeviceActivity", "KeyEvent.KEYCODE_BACK" + keyCode);
        activity.onBackPressed();
        // Returning true consumes the event, so the dialog does not also react to this back press.
        return true;
    }
}
