package app.preview.tasks;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

/**
 * Stores whether audio recording is on, then shows the open or close message on the UI
 * thread, only for type "AUDIO".
 */
public final class AudioSettingUpdater implements Runnable {
    public final PreviewActivity activity;
    public final String type;

    public AudioSettingUpdater(PreviewActivity activity, String str) {
        this.activity = activity;
        type = str;
    }

    @Override
    public final void run() {
        activity.isFlagS = Utility.cameraDevice.isAudioRecordingOn();
        if (type.equals("AUDIO")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.showMessage(activity.isFlagS ? R.string.open_audio : R.string.close_audio);
                }
            });
        }
    }
}
