/*
 * Long-press handler bound to one adapter position. It forwards the press to the owner adapter's
 * long-press callback, which must be an AlbumActvity.ItemLongClickHandler. For a normal file entry
 * it opens PopupWinforPreviewActivity with the file path and extras that choose which actions the
 * popup shows. It returns true, consuming the press, whenever a callback is set, even when nothing
 * is opened, and false otherwise so default long-press handling runs.
 */
package app.album.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;

import com.selnelor.cameralib.ui.dialog.PopupWinforPreviewActivity;
import logging.FileLogger;
import util.DateUtil;
import listener.ItemLongPressCallback;

import java.io.File;

/**
 * itemLongClick事件监听器
 *
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    /**
     * Fixed at construction; the press always indexes activity.pathConnections with this value,
     * not the holder's current position.
     */
    public final int position;
    public final BaseListAdapter owner;

    /**
     * 构造ItemLongClickListener
     *
     * @param owner    使用ItemLongClickListener的对象
     * @param position item位置
     */
    public ItemLongClickListener(BaseListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onLongClick(View v) {

        // Read at press time, so a callback assigned after this listener was created still takes
        // effect.
        ItemLongPressCallback listener = owner.longClickListener;
        if (listener != null) {
            AlbumActvity.ItemLongClickHandler handler = (AlbumActvity.ItemLongClickHandler) listener;
            g_2.l("AlbumActvity", "onItemLongClick");
            g_2.l("AlbumActvity", "7345643 长按");
            AlbumActvity activity = handler.activity;
            // Only view type 0 entries open the popup; other types, such as titles, are consumed
            // without action.
            if (activity.pathConnections.get(position).getViewType() == 0) {
                // The popup opens only while clicks are enabled and the activity is in operate
                // mode 0; in other modes the press is still consumed.
                if (activity.clickEnabled && activity.operateMode == 0) {
                    String fileHttpPath = activity.pathConnections.get(position).getFileItem().getFileHttpPath();
                    FileLogger.writeLog("AlbumActvity", "长按 " + fileHttpPath, "logUrl.txt");
                    Intent intent = new Intent(activity, PopupWinforPreviewActivity.class);
                    // 没有网络地址时，若本地文件或转码文件存在则使用本地路径
                    if (TextUtils.isEmpty(fileHttpPath)
                            && (new File(activity.pathConnections.get(position).getFileItem().getFileLocalPath()).exists()
                            || new File(activity.pathConnections.get(position).getFileItem().getTranscodePath()).exists())) {
                        fileHttpPath = activity.pathConnections.get(position).getFileItem().getFileLocalPath();
                    }
                    intent.putExtra("OriFileName", fileHttpPath);
                    g_2.l("AlbumActvity", "7345643 选中文件 " + fileHttpPath);
                    // Remote mode shows push, and shows download only when the file item does not
                    // already exist locally.
                    if (!activity.isLocalMode) {
                        intent.putExtra("bDownloadVisiable", !activity.pathConnections.get(position).getFileItem().exists());
                        intent.putExtra("bShareVisiable", false);
                        intent.putExtra("bPushVisiable", true);
                        intent.putExtra("bEditVisiable", false);
                        intent.putExtra("bSaveVisiable", false);
                        // Copy is offered only when copying is supported and the current storage
                        // tag is exactly "emmc_internal_storage".
                        if (DateUtil.isCopySupported() && activity.currentStorageTag.equals("emmc_internal_storage")) {
                            intent.putExtra("bCopyVisiable", true);
                        } else {
                            intent.putExtra("bCopyVisiable", false);
                        }
                    } else {
                        // Local mode hides share, push and copy, and starts with edit visible.
                        intent.putExtra("bShareVisiable", false);
                        intent.putExtra("bPushVisiable", false);
                        intent.putExtra("bEditVisiable", true);
                        intent.putExtra("bCopyVisiable", false);
                        // Save is shown only on Android API 28 or lower, e.g. API 29 gives false.
                        intent.putExtra("bSaveVisiable", Build.VERSION.SDK_INT <= 28);
                        // Edit is hidden for paths ending in ".jpg" or ".JPG"; for example "a.JPG"
                        // sets bEditVisiable to false, while an empty path leaves it true.
                        if (!TextUtils.isEmpty(fileHttpPath)
                                && (fileHttpPath.endsWith(".jpg") || fileHttpPath.endsWith(".JPG"))) {
                            intent.putExtra("bEditVisiable", false);
                        }
                    }
                    // Launched with request code 0, and selectedPosition then records which entry
                    // the popup was opened for.
                    activity.startActivityForResult(intent, 0);
                    activity.selectedPosition = position;
                }
            }
            return true;
        }
        return false;
    }

}
