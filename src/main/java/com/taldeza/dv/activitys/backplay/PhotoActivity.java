/*
 * Shows one photo from the shared Utility.fileItems list, at the index passed in the launching
 * intent. showImage first puts any cached thumbnail into the PhotoView. If the file already exists
 * locally, Glide loads that copy. Otherwise it makes sure the target directory exists, shows the
 * progress views and starts a download. The download callback then shows progress, loads the
 * finished file and adds it to the gallery, or hides the progress views on failure. onCreate must
 * assign curIndex and both progress views before it calls showImage.
 */
package com.taldeza.dv.activitys.backplay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.SettingItemsAndLog;

import app.activity.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.app.DashCamApp;
import com.draggable.library.core.photoview.PhotoView;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.ImageUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import app.cydatec.FileListCallback;

import app.backplay.listener.CloseClickListener;

import java.io.File;

public class PhotoActivity extends BaseActivity {
    private static final String TAG = "PhotoActivity";

    /**
     * Set in showImage from the file item at curIndex; it is both the download source and the
     * input for the thumbnail file name.
     */
    public PhotoView photoView;
    public String photoUrl;

    /**
     * Stays -1 until onCreate reads the intent; showImage indexes the shared Utility.fileItems
     * list with it, so it must be assigned first.
     */
    public int curIndex = -1;
    private void showImage(){
        photoView = findViewById(R.id.photo_view);
        this.photoUrl = ((FileItem) Utility.fileItems.get(curIndex)).getFileHttpPath();
        //从缩图缓存 抓取图像
        String prefix = Utility.cameraDevice.getStreamProtocol().getCacheKey(photoUrl);
        // The cache key is only logged; the bitmap lookup itself goes by the thumbnail file name
        // derived from the URL.
        g_2.l(TAG, "缩略图缓存 取 key " + prefix + " path " + photoUrl);
        Bitmap b = ImageUtils.loadBitmap(ImageUtils.getThumbnailFileName(photoUrl));
        g_2.l(TAG, "缩略图缓存 取 key " + prefix + " 结果 " + (b == null));
        // A null bitmap (no cached thumbnail) leaves the view empty until the full image is
        // loaded.
        photoView.setImageBitmap(b);

        String localFile = ((FileItem) Utility.fileItems.get(curIndex)).getFileLocalPath();
        // The local copy takes priority: when it exists, no download starts and the progress views
        // stay hidden.
        boolean exists = androidx.activity.StringsAndFiles.fileExists(localFile);
        if (exists) { // 本地文件已经存在，直接加载本地文件显示
            g_2.l(TAG, "本地文件已经存在 "+localFile);
            Glide.with(this.getApplicationContext())
                    .load(localFile)
                    .into(photoView);
        }else { // 本地文件不存在，需要下载文件
            String msg;
            // 下载到 本地文件存在的那个盘
            msg = "本地文件不存在 开始下载...";
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage(msg), this.photoUrl, TAG);
            String downloadFileName = FileUtils.getFileName(photoUrl);
            // The directory comes from the expected local path and the name from the URL, so the
            // download lands in the folder the existence check looked in.
            String dir = FileUtils.getFileDirectory(localFile);
            g_2.l(TAG, "保存到目录:" + dir + " localFile " + localFile);
            // With no directory the method stops here, leaving only the thumbnail on screen and
            // the progress views hidden.
            if(dir == null) {
                g_2.n(TAG, "保存到目录:null");
                return;
            }
            File file = new File(dir);
            if (!file.exists()) {
                g_2.l(TAG, "目录不存在创建 "+dir);
                // The mkdirs result is only logged; the download is started even if creating the
                // directory failed.
                boolean result = file.mkdirs();
                msg = "目录创建 ";
                androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage(msg), result?"成功":"失败", TAG);
            }
            // Shown here and hidden again by both the completion and the failure callbacks below.
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            app.cydatec.FileUtils.downloadFile(photoUrl, dir, downloadFileName, new FileListCallback() {
                // Completion path: the view update and the gallery insert are posted with
                // runOnUiThread, so they run on the UI thread whatever thread the downloader calls
                // from.
                @Override
                public void onPathChanged(final String path) {
                    SettingItemsAndLog.logConcat("下载完成 ", path, TAG);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            Glide.with(getApplicationContext())
                                    .load(path)
                                    .into(photoView);
                            getApplicationContext();
                            // The isAndroidQ check picks which gallery insert variant registers
                            // the downloaded file.
                            if(SsidUtils.isAndroidQ()) {
                                FileUtils.insertGallery(new File(path), getApplicationContext());
                            }else {
                                FileUtils.insertGallery28(new File(path), getApplicationContext());
                            }
                        }
                    });
                }

                @Override
                public void onScroll( float total, final float progress) {
                    g_2.l(TAG, "下载进度 "+progress);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The float progress is truncated, so 42.9 shows as 42 in both the bar
                            // and the text.
                            progressBar.setProgress((int)progress);
                            progressText.setText(""+(int)progress);
                        }
                    });
                }

                // Failure path: it only hides the progress views, so the thumbnail set earlier
                // stays visible.
                @Override
                public void onItemChanged(int position, String path) {
                    SettingItemsAndLog.logConcat("下载失败 ", path, TAG);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                        }
                    });
                }

            });
        }

    }
    @Override
    public final void onPermissionDenied() {

    }

    @Override
    public final void onPermissionGranted(int requestCode) {

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        boolean isFromMain = getIntent().getBooleanExtra("",false);
        // A missing extra reads as false, which sets the shared isNormalMode flag to true.
        DashCamApp.isNormalMode = !isFromMain; // 是否是常规回放

        ((TextView) findViewById(R.id.title_content)).setText(R.string.photo);
        ((RelativeLayout) findViewById(R.id.backLayout)).setOnClickListener(new CloseClickListener(this));
        curIndex = getIntent().getIntExtra("CurIndex", 0);
        progressBar = findViewById(R.id.ibPBarProgress);
        progressText = findViewById(R.id.ibprogress);
        // This call comes last because the download branch of showImage needs curIndex and both
        // progress views already assigned.
        this.showImage();

    }
    public ProgressBar progressBar;
    public TextView progressText;

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check skips the empty result array that Android delivers when a permission
        // request is interrupted.
        if(grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }



    @Override
    public final void onResume() {
        super.onResume();

    }
}
