package app.backplay.listener;

import app.backplay.callback.BackPlayCallback;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;

public final class ActivityCallback implements BackPlayCallback {

    public final BackPlayIjkActivity activity;

    public ActivityCallback(BackPlayIjkActivity activity) {
        this.activity = activity;
    }
}
