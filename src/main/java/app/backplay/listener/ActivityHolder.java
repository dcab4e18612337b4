/*
 * Keeps a reference to the back-play activity and registers as the floating media controller's
 * show/hide listener, with no callback bodies of its own.
 */
package app.backplay.listener;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import ui.mediacontroller.FloatingMediaController;

public final class ActivityHolder implements FloatingMediaController.OnControlShowHideListener {

    public final BackPlayIjkActivity activity;

    public ActivityHolder(BackPlayIjkActivity activity) {
        this.activity = activity;
    }
}
