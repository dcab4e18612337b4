/*
 * Background task that downloads the playing item's GPS file from its HTTP path to its local path,
 * then posts message 18 to the activity's handler.
 */
package app.backplay.listener;

import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.selnelor.cameralib.utils.FileUtils;

/**
 * 下载GPS数据
 */
public final class DownloadGpsRunnable implements Runnable {

    public final BackPlayIjkActivity activity;

    public DownloadGpsRunnable(BackPlayIjkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // playingIndex is read when the task runs, so it fetches whatever item is playing at that
        // moment.
        String gpsPath = activity.fileItems.get(activity.playingIndex).getVideoGpsHttpPath();
        FileUtils.downloadFile(gpsPath, activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath(), null, 3000);
        // The message is sent after downloadFile returns, whatever the download's outcome.
        activity.messageHandler.sendEmptyMessage(18);
    }
}
