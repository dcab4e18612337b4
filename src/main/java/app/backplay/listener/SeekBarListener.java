/*
 * Tracks manual drags on the seek bar: touch start sets gpsAutoStart and pausedForLoading and
 * pauses the map, touch end clears both, and any progress change clears pausedForLoading.
 */
package app.backplay.listener;

import android.widget.SeekBar;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import map.MapManager;

/**
 * SeekBar手动滑动监听
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final BackPlayIjkActivity activity;

    public SeekBarListener(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        androidx.activity.NumberedStrings.logWithNumber("MapManager1 onProgressChanged ", progress, "BackPlayIjkActivity");
        // During a drag the first progress change clears pausedForLoading, while gpsAutoStart
        // stays true until the touch ends.
        if (activity.gpsAutoStart || activity.pausedForLoading) {
            activity.pausedForLoading = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.gpsAutoStart = true;
        activity.pausedForLoading = true;
        MapManager.getInstance().pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.gpsAutoStart = false;
        activity.pausedForLoading = false;
    }
}
