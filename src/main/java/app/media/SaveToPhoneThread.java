/*
 * Copies camera files already held in app-private storage to shared external storage on a
 * background thread and registers each copy with the gallery. It drops header rows from
 * activity.fileItems and sends a progress message for each item. Successes are recorded in
 * activity.saveIds or activity.saveSuccess, and at the end it posts a finish message and empties
 * fileItems.
 */
package app.media;

import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SaveToPhoneThread extends Thread {
    private static final String TAG = "DlgForProcessActivity";
    private static final int MSG_SAVE = 20;
    private static final int MSG_FINISHED_SAVE = 21;

    private final DlgForProcessActivity activity;

    public SaveToPhoneThread(DlgForProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Header rows carry the local path "item_title". Rebuilding the list without them leaves
        // the loop indices counting only real files.
        List<FileItem> list_temp = new ArrayList<FileItem>();
        for (int i = 0; i < activity.fileItems.size(); i++) {
            if (!activity.fileItems.get(i).getFileLocalPath().equals("item_title")) {
                list_temp.add(activity.fileItems.get(i));
            }
        }
        activity.fileItems.clear();
        activity.fileItems.addAll(list_temp);
        g_2.l(TAG, "saveToPhone 准备保存 mListStrPath.size() " + activity.fileItems.size());
        for (int i = 0; i < activity.fileItems.size(); i++) {
            try {
                g_2.l(TAG, "saveToPhone 被保存的对像:" + activity.fileItems.get(i));
                Message msg = activity.handler.obtainMessage();
                msg.what = MSG_SAVE;
                msg.arg1 = i + 1;
                activity.handler.sendMessage(msg);
                String localPath = activity.fileItems.get(i).getFileLocalPath();
                String dstPath;
                // This stays -1 unless the copy produces a non-empty destination path.
                int errorCode = -1;
                // Only a non-empty path that contains both the fixed package string and "data" is
                // copied. Any other path is logged and counted as a failure.
                if ((localPath != null) && !localPath.equals("") && ((localPath.contains("com.taldeza.dv.aigz")) && localPath.contains("data"))) {
                    dstPath = FileUtils.toExternalPath(activity.getApplicationContext(), localPath);
                    g_2.l(TAG, "saveToPhone 保存到手机 savePath " + dstPath);
                    // copyFile returns the written path, and an empty or null result means the
                    // copy failed.
                    dstPath = FileUtils.copyFile(localPath, dstPath);
                    if (!TextUtils.isEmpty(dstPath)) {
                        g_2.l(TAG, "saveToPhone 保存到手机 成功" + dstPath);
                        errorCode = 0;
                        // The gallery call depends on SsidUtils.isAndroidQ: insertGallery runs
                        // when it is true and insertGallery28 otherwise.
                        if (SsidUtils.isAndroidQ()) {
                            FileUtils.insertGallery(new File(dstPath), activity.getApplicationContext());
                        } else {
                            FileUtils.insertGallery28(new File(dstPath), activity.getApplicationContext());
                        }
                    } else {
                        g_2.n(TAG, "saveToPhone 保存到手机 失败" + dstPath);
                    }
                } else {
                    g_2.n(TAG, "saveToPhone 保存到手机失败 localPath " + localPath + "\nlocalPath.contains(GlobalOem.oem.getAppPackageName()) com.taldeza.dv.aigz\nlocalPath.contains(data) " + localPath.contains("data"));
                }
                if (errorCode == 0) {
                    if (activity.taskIds != null) {
                        // add id
                        activity.saveIds.add(activity.taskIds.get(i));
                    } else {
                        // only one ,set flag
                        activity.saveSuccess = true;
                    }
                }

                // Cancellation is checked after each item, so the current file is finished before
                // the loop stops.
                if (activity.cancelled) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        g_2.l(TAG, "saveToPhone 保存结束 mListStrPath.size() " + activity.fileItems.size());
        Message msg = activity.handler.obtainMessage();
        msg.what = MSG_FINISHED_SAVE;
        // arg1 is the filtered item count, not the number of files saved.
        msg.arg1 = activity.fileItems.size();
        activity.handler.sendMessage(msg);
        // The activity's list is emptied after the finish message, so another run needs fileItems
        // filled again.
        activity.fileItems.clear();
        list_temp.clear();
    }
}
