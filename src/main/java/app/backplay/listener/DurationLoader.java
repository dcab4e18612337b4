/*
 * Looks up the total duration of the file at playingIndex and reports it to the playback activity.
 * An empty HTTP path sets the duration to zero and sends message 13 at once. Otherwise the stream
 * protocol of the shared camera device fills a fresh FileItem, and its duration is stored on the
 * activity. A zero result is retried through delayed message 14. Once a value arrives or retries
 * run out, a heartbeat is sent, and the label update and message 13 are posted to the UI thread.
 */
package app.backplay.listener;

import android.text.TextUtils;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;
import app.camera.CameraDevice;
import device.HeartbeatManager;

public final class DurationLoader implements Runnable {
    private final BackPlayVlcActivity activity;

    public DurationLoader(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String fileHttpPath = activity.fileItems.get(activity.playingIndex).getFileHttpPath();
        if (TextUtils.isEmpty(fileHttpPath)) {
            activity.videoTotalTime = 0;
            activity.playbackHandler.sendEmptyMessage(13);
            return;
        }

        FileItem item = new FileItem();
        CameraDevice cameraDevice = Utility.cameraDevice;
        cameraDevice.getStreamProtocol()
                .getFileInfo(
                        cameraDevice.deviceIp,
                        fileHttpPath, item
                );

        activity.videoTotalTime = item.getDuration();

        // Retry later while the duration is still unknown
        if (activity.videoTotalTime == 0) {
            // bufferState serves as the retry counter here. With durationRetryMax 3, three zero
            // results each schedule message 14, and the fourth falls through and shows a zero
            // total.
            if (activity.bufferState < activity.durationRetryMax) {
                activity.playbackHandler.sendEmptyMessageDelayed(14, activity.durationRetryDelay);
                activity.bufferState++;
                return;
            }
        }

        HeartbeatManager.getInstance().sendHeartbeat(null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The duration is multiplied by 1000 before formatting, e.g. 75 becomes 75000.
                activity.totalTimeView.setText(activity.formatTime((int) activity.videoTotalTime * 1000));
                activity.playbackHandler.sendEmptyMessage(13);
            }
        });
    }
}
