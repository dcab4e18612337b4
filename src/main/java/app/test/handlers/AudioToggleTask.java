/*
 * Background task that reads the camera's audio-recording state into the activity's audioOn flag.
 * Only for the "AUDIO" action, it then posts a prompt to the UI thread that reflects that state.
 */
package app.test.handlers;

import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

public final class AudioToggleTask implements Runnable {

    public final TestActivity activity;
    public final String action;

    public AudioToggleTask(TestActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        TestActivity activity = this.activity;
        boolean connected = Utility.cameraDevice.isAudioRecordingOn();
        activity.audioOn = connected;
        // Any other action only refreshes audioOn and shows nothing. Calling equals on action
        // means a null action throws here.
        if (this.action.equals("AUDIO")) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    TestActivity activity;
                    int promptId;
                    activity = AudioToggleTask.this.activity;
                    // audioOn is read again on the UI thread: open_audio when recording is on,
                    // close_audio otherwise.
                    promptId = activity.audioOn ? R.string.open_audio : R.string.close_audio;
                    activity.showEmrPrompt(promptId);
                }
            });
        }
    }
}
