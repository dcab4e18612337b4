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
        String fileHttpPath = activity.fileList.get(activity.currentIndex).getFileHttpPath();
        if (TextUtils.isEmpty(fileHttpPath)) {
            activity.duration = 0;
            activity.handler.sendEmptyMessage(13);
            return;
        }

        FileItem item = new FileItem();
        CameraDevice cameraDevice = Utility.mainLock;
        cameraDevice.getStreamProtocol()
                .getFileInfo(
                        cameraDevice.deviceIp,
                        fileHttpPath, item
                );

        activity.duration = item.getDuration();

        // Retry later while the duration is still unknown
        if (activity.duration == 0) {
            if (activity.durationRetryCount < activity.durationRetryMax) {
                activity.handler.sendEmptyMessageDelayed(14, activity.durationRetryDelay);
                activity.durationRetryCount++;
                return;
            }
        }

        HeartbeatManager.getInstance().sendHeartbeat(null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.durationText.setText(activity.formatTime((int) activity.duration * 1000));
                activity.handler.sendEmptyMessage(13);
            }
        });
    }
}
