/*
 * Abstract ViewHolder base for album list rows; subclasses supply bindData. The constructor looks
 * up views by item type: title rows (type 1) get only the title view, and other rows get the time,
 * select, picture, layout, download and last-click views. Each row registers itself as the click
 * handler. onClick reaches the AlbumActvity through the click listener and works on its
 * pathConnections at the holder's current position: in multi-select modes it toggles selection and
 * the selected count; in normal mode it starts a background GPS file download for remote videos,
 * or otherwise opens the detail screen.
 */
package app.album.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.NumberedStrings;
import androidx.fragment.app.SettingItemsAndLog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.album.AlbumActivityRef;
import com.taldeza.dv.activitys.album.GpsDownloadCallback;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.ui.HiImageView;
import app.album.VideoGpsDownloader;
import listener.ItemClickListener;
import settings.AppSettings;

import java.io.File;

/**
 * 列表条目的ViewHolder基类
 *
 */
public abstract class MediaViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    //文本标题视图
    public TextView titleView;

    //文本时间视图
    public TextView timeView;

    /**
     * The listener must be an AlbumActivityRef when clicked; if it is null, clicks on the row do
     * nothing.
     */
    public ItemClickListener clickListener;

    //选择相关
    public ImageView selectView;
    //下载相关
    public ImageView downloadView;

    //显示图片预览视图
    public HiImageView pictureView;

    //条目布局
    public RelativeLayout itemLayout;

    //上次点击图标
    public View lastClickView;



    /**
     * 构造函数
     *
     * @param view         视图
     * @param itemType     item布局类型
     * @param clickListener clickListener 单击事件监听回调, 响应点击事件, 查看图片
     */
    public MediaViewHolder(View view, int itemType, ItemClickListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        // For title rows every other view field stays null, and for other rows titleView stays
        // null, so subclasses must only touch the fields for their own type.
        if(1 ==itemType){
            titleView = view.findViewById(R.id.title_textview);
        } else {
            timeView = view.findViewById(R.id.videoTime);
            selectView = view.findViewById(R.id.imgSelect);
            pictureView = view.findViewById(R.id.show_picture_img_id);
            itemLayout = view.findViewById(R.id.itemLayout);
            downloadView = view.findViewById(R.id.imgDownload);
            lastClickView=view.findViewById(R.id.lastClick);
        }
        // The whole row view is clickable, not just one of its child views.
        view.setOnClickListener(this);
    }

    /**
     * 基类的抽象方法
     *
     * @param data 所需绑定的数据
     */
    public abstract void bindData(T data);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The position is read at click time, not bind time. NO_POSITION is returned while the
            // holder has no adapter position, and such clicks are ignored.
            int adapterPosition = this.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            AlbumActivityRef handler = (AlbumActivityRef) clickListener;
            AlbumActvity activity = handler.activity;
            NumberLogLines.appendNumberAndLog(NumberedStrings.builderWithNumber("onItemClick 查看图片 position ", adapterPosition, " operType "), activity.operateMode,
                    "AlbumActvity");
            // Only view type 0 entries, normal file items, react to clicks.
            if (activity.pathConnections.get(adapterPosition).getViewType() == 0) {
                if (activity.clickEnabled) {
                    String path = null;
                    // In local mode the local file is preferred, then the transcoded file; if
                    // neither exists, path stays null.
                    if (activity.isLocalMode) {
                        if (new File(activity.pathConnections.get(adapterPosition).getFileItem().getFileLocalPath()).exists()) {
                            path = activity.pathConnections.get(adapterPosition).getFileItem().getFileLocalPath();
                        } else if (new File(activity.pathConnections.get(adapterPosition).getFileItem().getTranscodePath()).exists()) {
                            path = activity.pathConnections.get(adapterPosition).getFileItem().getTranscodePath();
                        }
                    } else {
                        // In remote mode the HTTP path is used without any file check.
                        path = activity.pathConnections.get(adapterPosition).getFileItem().getFileHttpPath();
                    }
                    NumberLogLines.appendNumberAndLog(android.support.v4.media.LogMessages.startMessage("onItemClick operType = "), activity.operateMode, "AlbumActvity");
                    int operType = activity.operateMode;
                    StringBuilder builder;
                    // A non-zero mode is a selection mode. The toggle goes ahead unless the mode
                    // is 2, the path is not a photo, and at least one item is already selected.
                    // For example, in mode 2 with one item selected, clicking a video shows the
                    // photos-only toast; with zero selected the same video can be toggled.
                    if (operType != 0) {
                        // 多选模式：切换选中状态
                        if (2 != operType || (path != null && CameraUtils.Companion.getInstance().isPhoto(path)) || activity.selectedCount <= 0) {
                            // In mode 3 a row whose download icon is not GONE shows the downloaded
                            // toast and is not toggled.
                            if (3 == activity.operateMode && v.findViewById(R.id.imgDownload).getVisibility() != View.GONE) {
                                AppSettings.showToast(activity.getApplicationContext(), R.string.downloaded);
                                return;
                            }
                            View selectView = v.findViewById(R.id.imgSelect);
                            // Each toggle flips the entry's flag, the row's select icon and
                            // selectedCount together, so the three stay in step.
                            if (activity.pathConnections.get(adapterPosition).isbSelect()) {
                                activity.pathConnections.get(adapterPosition).setbSelect(false);
                                selectView.setVisibility(View.GONE);
                                activity.selectedCount--;
                            } else {
                                activity.pathConnections.get(adapterPosition).setbSelect(true);
                                selectView.setVisibility(View.VISIBLE);
                                activity.selectedCount++;
                            }
                            // Refreshes the confirm button after the count has changed.
                            activity.updateConfirmButton();
                            return;
                        }
                        // Reached only in mode 2 when the toggle is refused; nothing else is
                        // changed apart from the toast and the log.
                        AppSettings.showToast(activity.getApplicationContext(), R.string.multi_file_sharing_only_supports_photos);
                        builder = new StringBuilder();
                        builder.append("onItemClick:2 operType startImageDetail = ");
                        builder.append(path != null && path.endsWith(".JPG"));
                    } else {
                        activity.pathConnections.get(adapterPosition).getFileItem().getVideoGpsLocalPath();
                        // Only remote mode can download a GPS file first; local mode goes straight
                        // to the detail screen.
                        if (!activity.isLocalMode) {
                            String videoGpsHttpPath = activity.pathConnections.get(adapterPosition).getFileItem()
                                    .getVideoGpsHttpPath();
                            if (!TextUtils.isEmpty(videoGpsHttpPath)
                                    && CameraUtils.isGpsSupported(activity.getApplicationContext())) {
                                SettingItemsAndLog.logConcat("gps123 开始下载GSP文件 ", videoGpsHttpPath, "AlbumActvity");
                                // While the progress bar is visible the click is ignored, so a
                                // second download is not started on top of one that is showing
                                // progress.
                                if (activity.progressBar.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                                // The progress bar starts at "0" and a waiting dialog with id 888
                                // is shown before the download thread starts.
                                activity.showProgressBar("0");
                                activity.showMessageDialog(activity.getString(R.string.waiting),
                                        activity.getString(R.string.list_header_loading), 888);
                                GpsDownloadCallback callback = new GpsDownloadCallback(handler, adapterPosition);
                                FileItem fileItem = activity.pathConnections.get(adapterPosition).getFileItem();
                                // The download runs on a new thread and reports through
                                // GpsDownloadCallback with the click's position. The detail screen
                                // is not opened on this path.
                                new Thread(new VideoGpsDownloader(fileItem, callback)).start();
                                return;
                            }
                            // Reached when the entry has no GPS HTTP path or the device does not
                            // support GPS, and falls through to open the detail screen.
                            g_2.l("AlbumActvity", "gps123 设备不支持GPS");
                        }
                        // Normal mode opens the detail screen for the file at the clicked
                        // position.
                        AlbumActvity.startImageDetail(activity, activity.pathConnections.get(adapterPosition).getFileItem(),
                                adapterPosition);
                        builder = new StringBuilder();
                        builder.append("onItemClick:1 operType startImageDetail = ");
                        builder.append(path);
                    }
                    androidx.activity.LogLines.appendAndLog(builder, " >", "AlbumActvity");
                }
            }
        }
    }

}
