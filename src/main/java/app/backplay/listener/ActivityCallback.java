/*
 * Holds a reference to the back-play activity as a PlayListener, adding no listener methods of its
 * own.
 */
package app.backplay.listener;

import listener.PlayListener;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

public final class ActivityCallback implements PlayListener {

    public final BackPlayIjkActivity activity;

    public ActivityCallback(BackPlayIjkActivity activity) {
        this.activity = activity;
    }
}
