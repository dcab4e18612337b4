/*
 * Downloads the GPS track of the file at playingIndex from its HTTP path to its local path, with
 * no listener, then sends message 18 to the playback handler.
 */
package app.backplay.listener;

import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.selnelor.cameralib.utils.FileUtils;

public final class VideoGpsDownloader implements Runnable {
    private final BackPlayVlcActivity activity;
    public VideoGpsDownloader(BackPlayVlcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FileUtils.downloadFile(
                activity.fileItems.get(activity.playingIndex).getVideoGpsHttpPath(),
                activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath(),
                null,
                3000
        );
        // Sent right after the call, and no download result is checked here.
        activity.playbackHandler.sendEmptyMessage(18);
    }

}
