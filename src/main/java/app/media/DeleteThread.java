package app.media;

import android.os.Message;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.Utility;


/**
 * Runs off the UI thread and reports progress only through activity.handler.
 */
public final class DeleteThread extends Thread {
    private static final String TAG = "DlgForProcessActivity";
    private static final int MSG_DELETE = 0;
    private static final int MSG_FINISHED_DELETE = 1;

    private final DlgForProcessActivity activity;

    public DeleteThread(DlgForProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Header rows stay in the list, so fileItems and taskIds keep the same indices.
        for (int i = 0; i < activity.fileItems.size(); i++) {
            try {
                g_2.l(TAG, "被删除的对像:" + activity.fileItems.get(i));
                Message msg = activity.handler.obtainMessage();
                msg.what = MSG_DELETE;
                // 1-based, so the first item reports 1.
                msg.arg1 = i + 1;
                activity.handler.sendMessage(msg);
                String s = activity.fileItems.get(i).getFileHttpPath();
                if (s.equals("item_title") || Utility.cameraDevice.getStreamProtocol().deleteFile(Utility.cameraDevice.deviceIp, s) == 0) {
                    // A header row ("item_title") is not sent to the device; its id is reported
                    // with the files of its day.
                    if (activity.taskIds != null) {
                        // add id
                        activity.deleteIds.add(activity.taskIds.get(i));
                    } else {
                        // only one ,set flag
                        activity.deleteSuccess = true;
                    }
                }

                // Checked after each item, so the item in progress always finishes.
                if (activity.cancelled) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Message msg = activity.handler.obtainMessage();
        msg.what = MSG_FINISHED_DELETE;
        // The item count, header rows included, not the number deleted.
        msg.arg1 = activity.fileItems.size();
        activity.handler.sendMessage(msg);
        activity.fileItems.clear();
    }
}
