/*
 * Copies a batch of camera files to the device SD card on a background thread and reports progress
 * through the activity's handler. It removes header rows from activity.fileItems, calls
 * copyToSdCard once for each remaining item, records each success in copyIds or copySuccess, and
 * then posts a finish message. The thread reads and writes the activity's fields directly.
 */
package app.media;

import android.os.Message;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import settings.AppSettings;

public final class CopyThread extends Thread {
    private static final String TAG = "DlgForProcessActivity";
    private static final int MSG_COPY = 10;
    private static final int MSG_FINISHED_COPY = 11;

    private final DlgForProcessActivity activity;

    public CopyThread(DlgForProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Header rows have the HTTP path "item_title". The list is rebuilt in place without them,
        // so the loop indices below count only real files.
        List<FileItem> list_temp = new ArrayList<>();
        for (int i = 0; i < activity.fileItems.size(); i++) {
            if (!activity.fileItems.get(i).getFileHttpPath().equals("item_title")) {
                list_temp.add(activity.fileItems.get(i));
            }
        }
        activity.fileItems.clear();
        activity.fileItems.addAll(list_temp);

        for (int i = 0; i < activity.fileItems.size(); i++) {
            try {
                g_2.l(TAG, "被复制的对像:" + activity.fileItems.get(i));
                Message msg = activity.handler.obtainMessage();
                msg.what = MSG_COPY;
                // This is one-based, so the third file sends 3.
                msg.arg1 = i + 1;
                activity.handler.sendMessage(msg);
                String s = activity.fileItems.get(i).getFileHttpPath();
                Map<String, String> retMap = new HashMap<String, String>();
                int errorCode = Utility.cameraDevice.getStreamProtocol().copyToSdCard(s, retMap);
                // put returns the previous value, so endRet is whatever copyToSdCard stored under
                // "result", or null.
                String endRet = retMap.put("result", "");
                if (errorCode != 0) {
                    // The error text is shown through the UI thread because this background thread
                    // cannot touch views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.showMessage(activity.getApplicationContext(), endRet);
                        }
                    });
                }

                if (s.equals("item_title") || errorCode == 0) {
                    if (activity.taskIds != null) {
                        // add id
                        activity.copyIds.add(activity.taskIds.get(i));
                    } else {
                        // only one ,set flag
                        activity.copySuccess = true;
                    }
                }

                // Cancellation is checked only after an item finishes, so a copy already in
                // progress completes first.
                if (activity.cancelled) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Message msg = activity.handler.obtainMessage();
        msg.what = MSG_FINISHED_COPY;
        // This is the filtered item count, not the number of files copied.
        msg.arg1 = activity.fileItems.size();
        activity.handler.sendMessage(msg);
        list_temp.clear();
    }
}
