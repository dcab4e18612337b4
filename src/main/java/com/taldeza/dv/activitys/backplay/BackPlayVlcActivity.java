package com.taldeza.dv.activitys.backplay;

import logging.FileLogger;
import helpers.CopyHelper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.StringsAndFiles;
import androidx.appcompat.widget.WifiThumbnailPaths;
import androidx.fragment.app.SettingItemsAndLog;

import app.activity.BaseActivity;
import mapinterface.MapReadyCallback;
import app.camera.CameraDevice;
import com.amap.api.col._3sl.FileInfoLauncher;
import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.debug.LiveActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.app.DashCamApp;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import device.HeartbeatManager;

import app.dialog.ProcessDialog;

import app.activate.FileDownloadHelper;

import storage.Styleables;

import guard.ActivityGuard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import map.MapManager;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import permission.PermissionUtils;

import app.backplay.listener.BackKeyListener;
import app.backplay.listener.DurationLoader;
import app.backplay.listener.PlaybackCancelListener;
import app.backplay.listener.PlaybackReadyCallback;
import app.backplay.listener.ToggleControlsListener;
import app.backplay.listener.VideoGpsDownloader;
import app.backplay.listener.VlcEventListener;

import receiver.WifiStateReceiver;

import settings.AppSettings;

import deletion.DeleteHelper;

import sync.SyncMessage;

import app.ffmpeg.FfmpegCmdManager;
import app.ffmpeg.FfmpegTask;
import app.ffmpeg.LoggingListener;

public class BackPlayVlcActivity extends BaseActivity {
    /**
     * Zero, compared against the progress value in updateProgressDialog and the hour count in
     * formatTime.
     */
    public static final int ZERO = 0;

    /**
     * Registered in onStart and unregistered in onStop, so it is null while the activity is
     * stopped.
     */
    public DeviceMessageReceiver deviceReceiver;
    /**
     * Follows the same onStart/onStop lifecycle as deviceReceiver, but the share button can also
     * unregister and null it early, which is why onStop checks for null before unregistering.
     */
    public WifiStateReceiver wifiReceiver;
    /**
     * GPS points of the current video, loaded by MSG_INIT_MAP. While null, seek, pause and play
     * skip the map; the first point's time is the track start that every map seek is offset from.
     */
    public List<DevGpsBean> gpsPoints = null;
    /**
     * Checked by the save button before saving, and requested in onStart.
     */
    public String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public MyMapView mMapView;
    public DashboardView dashboardView;

    public ProgressBar connectingBar;
    public RelativeLayout landControlLayout, portControlLayout;
    // backButton 通用
    public RelativeLayout portTitleLayout, landTitleLayout, backButton = null;
    public ImageView menuButton;
    public ImageView prevButton, nextButton, playPauseButton, fullScreenLandButton = null, fullScreenPortButton = null, gpsToggleButton = null, gpsToggleLandButton = null;
    public SeekBar seekBar;
    public RelativeLayout overlayLayout = null;// 覆盖层
    public Space topSpace;
    public TextView currentTimeView, totalTimeView, titleView = null, tipsView = null, tips2View = null, wifiSpeedView, loadingTextView;
    public LinearLayout downloadButton, shareButton, deleteButton, fileInfoButton, transcodeButton, clipShareButton, copyToSdButton, saveButton;
    public View progressDialogView;

    public int screenMode = 1;// 1竖屏 2横屏
    /**
     * True when the starting item has no HTTP path. Then every item plays from a local or
     * transcoded file, and the menu shows the local-file actions instead of the remote ones.
     */
    public boolean noHttpPath = false;

    /**
     * Created on first use by updateProgressDialog, and dismissed and dropped in onDestroy.
     */
    public ProcessDialog progressDialog;
    /**
     * exitActivity compares this text with push_waiting to decide whether a load is still waiting.
     */
    public TextView progressText;
    public final DeleteHelper deleteManager = new DeleteHelper();
    public final FileDownloadHelper shareManager = new FileDownloadHelper();
    public final CopyHelper copyManager = new CopyHelper();
    public final Styleables saveManager = new Styleables();
    public PopupWindow menuPopup;

    /**
     * Created by deleteHandler or shareDeleteHandler. refreshHandler does nothing while it is
     * null, and once it exists refreshHandler adds the HTTP path of each removed item to it.
     */
    public ArrayList<String> transcodeQueue = null;
    /**
     * Set when a child screen returns result code 54, and handed back to the caller as the
     * "isDownload" extra in finishWithResult.
     */
    public boolean isDownloaded = false;

    /**
     * True from the moment the user touches the seek bar until the user releases it.
     */
    public boolean isSeeking;
    /**
     * Lets the next progress change move the map once, then clears itself. Set by a touch on the
     * seek bar, by pausing, and by showLoading(true), so the map catches up after each of these.
     */
    public boolean isSeekPending = false;
    /**
     * Paths to play. In remote mode there is one per fileItems entry; in local mode an item with
     * neither a local nor a transcoded file is left out while fileItems keeps it.
     */
    public ArrayList<String> playUris = null;
    public ArrayList<FileItem> fileItems = null;
    /**
     * Index of the current item in fileItems and playUris.
     */
    public int playingIndex = 0;

    /**
     * Set in onDestroy. updateProgressDialog does no dialog work while this or isPaused is true.
     */
    public boolean isDestroyed = false;
    /**
     * True between onPause and onResume.
     */
    public boolean isPaused = false;

    // 播放器
    public boolean isOverlayVisible = true;
    public VLCVideoLayout videoLayout = null;
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    public WifiThumbnailPaths wifiThumbnailPaths;
    public String localPath;
    /**
     * Length of the current video in seconds; the code multiplies it by 1000 to get milliseconds.
     * startPlayback treats 0 as unknown and asks for the length again when the file is a remote
     * .ts.
     */
    public long videoTotalTime = 0;
    /**
     * While true, releasing the seek bar and pressing play restart the file through startPlayback
     * instead of resuming the player. startPlayback clears it.
     */
    public boolean isPlayEnd = false;
    // when startPlayback last began a load; back is ignored for 10 s after it while waiting
    public long loadStartTime;
    public String displayTitle;
    /**
     * Runs all delayed UI and playback steps. It is built during construction of the activity, so
     * it uses the looper of the thread that constructs the activity.
     */
    public PlaybackHandler playbackHandler = new PlaybackHandler(BackPlayVlcActivity.this);

    /**
     * Size handed to VLC as window size and aspect ratio. MSG_PLAY_URL sets 16 by 9, and
     * MSG_SET_SCALE_ORIG sets the layout's pixel size.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Start fraction, from 0 to 1, given to the last startPlayback call. For example, seek bar
     * progress 40 gives 0.4.
     */
    public float seekPosition = 0;
    public int pendingSeek = -1;
    /**
     * Selects the 12 s buffer timeout instead of the 10 s one. A seek by the user sets it, and the
     * play/pause button clears it.
     */
    public boolean isResumed = false;

    public int hideDelay = 3;
    public boolean isFullScreen;

    public int bufferState = 0; // buffering percent; also counts the duration retries (reset before each query)
    public int durationRetryMax = 3;
    public long durationRetryDelay = 1000L;
    public long updateInterval = 200L;
    /**
     * Total received kilobytes at the previous WifiSpeedTask sample; -1 until the first sample has
     * been taken.
     */
    public long lastRxKb = -1L;
    public DecimalFormat speedFormat = new DecimalFormat("0.00");
    /**
     * Created in onResume only when the Wi-Fi speed display is enabled; cancelled and nulled in
     * onPause.
     */
    public Timer speedTimer;

    // 缓冲超时时间
    private static final long BUFFER_TIMEOUT = 10000;
    /**
     * Used instead of BUFFER_TIMEOUT when isResumed is true, that is, after a seek by the user.
     */
    private static final long RESUME_BUFFER_TIMEOUT = 12000;

    /**
     * Message codes handled by PlaybackHandler. The code also sends the plain numbers 6, 11 and
     * 18, which PlaybackHandler handles as well.
     */
    private static final int MSG_SHOW_OVERLAY = 2;

    private static final int MSG_HIDE_OVERLAY = 3;
    private static final int MSG_SET_SCALE_ORIG = 9;
    private static final int MSG_BUFFER_TIMEOUT = 12;
    private static final int MSG_PLAY_URL = 13;
    private static final int MSG_QUERY_VIDEO_TOTAL_TIME = 14;
    private static final int MSG_SEND_HEARTBEAT = 15;
    private static final int MSG_INIT_MAP = 16;

    /**
     * Display size, read once in onCreate and not updated on rotation. MSG_SET_SCALE_LARGE uses
     * these two values swapped.
     */
    public int displayWidth;
    public int displayHeight;
    public float screenDensity;
    /**
     * Refreshed by updateScreenMetrics on every resize, so these follow rotation, unlike
     * displayWidth and displayHeight.
     */
    public int screenWidth;
    public int screenHeight;

    private static final int MSG_SET_SCALE_LARGE = 10;

    /**
     * Reused by formatTime through timeFormatter. Formatter appends to this builder, so formatTime
     * clears it before each call.
     */
    public StringBuilder timeBuilder;
    public Formatter timeFormatter;

    /**
     * Callback attached to FfmpegCmdManager for the transcode started in onCreate. Each method
     * moves to the UI thread with runOnUiThread before it writes to tipsView.
     */
    public FfmpegCmdManager.FfmpegCallback transcodeListener = new FfmpegCmdManager.FfmpegCallback() {
        @Override
        public void success() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    g_2.l("BackPlayVlcActivity", "setShowPath(true)");
                    Objects.requireNonNull(FfmpegCmdManager.getInstance());
                    // The success text includes the output path, so the user can see where the
                    // converted file was written.
                    String msg = String.format(getString(R.string.transcode_success), transcodeOutputPath);
                    tipsView.setText(msg);
                }
            });
        }

        @Override
        public void onFailure(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failure text includes the message the manager passed in.
                    String text = String.format(getString(R.string.transcode_fail), msg);
                    tipsView.setText(text);
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress arrives as a percent (FFmpegCmd's first value) and is shown whole.
                    // For example, 37.5 → 37.
                    int p = (int) progress;
                    String format = String.format(getString(R.string.current_transcode_progress), p);
                    tipsView.setText(format);
                }
            });
        }
    };
    /**
     * Output path for transcoding, built in onCreate as files dir / app name / videoEdit / HimDvr
     * / base name of localPath + ".mp4". The clip-share button builds a path of the same shape.
     */
    public String transcodeOutputPath;
    /**
     * Remembers across onPause and onResume whether the manager's callback was transcodeListener.
     * This way onResume reattaches only a callback that this screen had set.
     */
    private boolean transcodeCallbackPaused = false;

    /**
     * Reached only for back presses that onKeyDown does not consume, and onKeyDown consumes
     * KEYCODE_BACK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back handling shared by the back button, the back key and the empty-path case in
     * MSG_PLAY_URL. It ignores the press while the waiting dialog has been shown for less than 10
     * s since loadStartTime. Otherwise, in landscape it returns to portrait, and in any other case
     * it finishes. It returns true only in the landscape case; the callers in this class ignore
     * the value.
     */
    public boolean exitActivity() {
        g_2.l("BackPlayVlcActivity", "exitActivity 0");
        long cur = System.currentTimeMillis();

        if (progressDialog != null && progressDialog.isShowing() && progressText.getText().toString().equals(getString(R.string.push_waiting))) {
            if (cur - loadStartTime < 10000) {
                g_2.l("BackPlayVlcActivity", "exitActivity 1");
                return false;
            }
        }

        // In landscape the first back press only switches back to portrait, unless
        // ActivityGuard.shouldExit asks to leave at once.
        if (screenMode == 2 && !ActivityGuard.shouldExit()) {
            toggleFullScreen();
            g_2.l("BackPlayVlcActivity", "exitActivity 2");
            return true;
        } else {
            g_2.l("BackPlayVlcActivity", "exitActivity 3");
            finishWithResult();
            return false;
        }
    }

    /**
     * Ends the screen with result code 33, putting the download flag and the current index in the
     * result, so the caller learns whether anything was downloaded and where playback stopped.
     */
    public void finishWithResult() {
        g_2.l("BackPlayVlcActivity", "exitAcitivty()");
        // Tells a running download dialog to cancel before this screen closes. A plain action
        // intent, since its receiver is registered at run time.
        Intent intentDlgForProcessActivity = new Intent("action.cancel.download");
        sendBroadcast(intentDlgForProcessActivity);
        Intent intent = new Intent();
        intent.putExtra("isDownload", isDownloaded);
        intent.putExtra("pos", playingIndex);
        setResult(33, intent);
        finish();
    }

    /**
     * Handles camera messages. Only broadcasts with dataType 1, whose data parses into a message
     * with what 0, go on to be matched against event names.
     */
    public final class DeviceMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String data = intent.getStringExtra("data");
            // A broadcast without the dataType extra counts as 1, so it is processed.
            int dataType = intent.getIntExtra("dataType", 1);
            if (dataType != 1) {
                return;
            }

            Message msg = ShareAndMessageHelper.parseCameraMessage(data);
            if (msg == null) {
                return;
            }

            if (msg.what != 0) {
                return;
            }

            SyncMessage response = (SyncMessage) msg.obj;
            Intent myIntent = null;
            // A switch of work mode to PLAYBACK, UVC or USB_STORAGE, a power-off, or a start event
            // all close this screen.
            if (("STATEMNG_SWITCH_WORKMODE".equals(response.event) && "PLAYBACK".equals(response.mode))
                    || ("STATEMNG_SWITCH_WORKMODE".equals(response.event) && "UVC".equals(response.mode))
                    || ("STATEMNG_SWITCH_WORKMODE".equals(response.event) && "USB_STORAGE".equals(response.mode))
                    || "STATEMNG_POWEROFF".equals(response.event)) {
                finishWithResult();
            } else if ("STATEMNG_START".equals(response.event)) {
                finishWithResult();

            } else {
                String action = response.event;

                // Turns event names into codes so that the second switch can group them. An
                // unknown event keeps -1 and returns at the default case, so myIntent is never
                // used unset.
                int cmdType = -1;
                // STORAGEMNG_DEV_UNPLUGED存储介质被拔出
                // MD_MOTIONSTATE_CHANGE移动侦测状态变化
                // STATEMNG_EMR_BEGIN碰撞事件通知
                // STORAGEMNG_FS_CHECK_FAILED存储介质无法使用
                // STORAGEMNG_MOUNT_FAILED挂载失败
                // STORAGEMNG_DEV_ERROR存储介质错误
                // STORAGEMNG_FS_EXCEPTION文件系统错误
                switch (action) {
                    case "STORAGEMNG_DEV_UNPLUGED":
                        cmdType = 0;
                        break;
                    case "STATEMNG_EMR_BEGIN":
                        cmdType = 1;
                        break;
                    case "MD_MOTIONSTATE_CHANGE":
                        cmdType = 2;
                        break;
                    case "STORAGEMNG_FS_CHECK_FAILED":
                        cmdType = 3;
                        break;
                    case "STORAGEMNG_MOUNT_FAILED":
                        cmdType = 4;
                        break;
                    case "STORAGEMNG_DEV_ERROR":
                        cmdType = 5;
                        break;
                    case "STORAGEMNG_FS_EXCEPTION":
                        cmdType = 6;
                        break;
                }

                switch (cmdType) {
                    // Storage faults keep this screen alive but bring the live screen (work mode
                    // 3) or the preview screen to the front.
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (CameraUtils.getWorkMode(getApplicationContext()) == 3) {
                            myIntent = new Intent(BackPlayVlcActivity.this, LiveActivity.class);
                        } else {
                            myIntent = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                        }
                        break;
                    // Code 1 finishes this screen first and then opens the same target as the
                    // storage faults.
                    case 1:
                        finishWithResult();
                        if (CameraUtils.getWorkMode(getApplicationContext()) == 3) {
                            myIntent = new Intent(BackPlayVlcActivity.this, LiveActivity.class);
                        } else {
                            myIntent = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                        }
                        break;
                    case 2:
                        // A motion-state change acts only when the value is "1"; any other value
                        // returns without doing anything.
                        if ("1".equals(response.value)) {
                            finishWithResult();
                            if (CameraUtils.getWorkMode(getApplicationContext()) == 3) {
                                myIntent = new Intent(BackPlayVlcActivity.this, LiveActivity.class);
                            } else {
                                myIntent = new Intent(BackPlayVlcActivity.this, PreviewActivity.class);
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target that is already in the
                // task is reused, and the activities above it are closed instead of a new copy
                // being stacked.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // GPS mode loads a layout with the map and dashboard. The other layout may lack them, and
        // the code null-checks mMapView, dashboardView and the GPS toggle buttons wherever it uses
        // them.
        setContentView(CameraUtils.isGpsMode(this) ? R.layout.gps_activity_video_player_vlc : R.layout.activity_video_player_vlc);

        g_2.l("BackPlayVlcActivity", "exampletech_fun onCreate");
        Log.d("BackPlayVlcActivity", "onCreate");
        // bindViews must run before bindListeners, because bindListeners attaches listeners to the
        // views it finds, and both must run before anything that uses titleView, seekBar or
        // menuPopup.
        bindViews();
        bindListeners();
        updateScreenMetrics();

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        wifiThumbnailPaths = new WifiThumbnailPaths(this);

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        // 创建VLC实例
        ArrayList<String> options = new ArrayList<>();

        // LibVLC is created with no extra options, and the media player is bound to it. onDestroy
        // releases the player before the LibVLC instance.
        libVlc = new LibVLC(this, options);
        // 创建媒体播放器
        mediaPlayer = new MediaPlayer(libVlc);

        videoLayout = findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.VISIBLE);
        // A tap on the video shows or hides the controls through ToggleControlsListener.
        videoLayout.setOnClickListener(new ToggleControlsListener(BackPlayVlcActivity.this));

        Intent intent = getIntent();
        if (intent != null) {
            // fileItems is the same list object as Utility.selectedFiles, so removals in
            // refreshHandler change that shared list too.
            fileItems = Utility.selectedFiles;
            playUris = new ArrayList<String>();
            playingIndex = intent.getIntExtra("start", 0);
            NumberLogLines.appendNumberAndLog(new StringBuilder("playingIndex = "), playingIndex, "BackPlayVlcActivity");
            // A start index out of range falls back to the first item. For example, start 7 with 5
            // files plays item 0.
            if (playingIndex >= fileItems.size()) {
                playingIndex = 0;
            }
            String filePath = fileItems.get(playingIndex).getFileHttpPath();
            // The mode of the whole list is decided by the starting item alone. Remote mode also
            // sets DashCamApp.isRemotePlayback.
            noHttpPath = TextUtils.isEmpty(filePath);
            isDestroyed = false;
            DashCamApp.isRemotePlayback = !noHttpPath;
        } else {
            finishWithResult();
        }

        if (fileItems != null) {
            for (FileItem item : fileItems) {
                String file = "";
                // In local mode the original download is preferred, then the transcoded copy; an
                // item with neither file gets no playUris entry.
                if (noHttpPath) {
                    String videoLocalPath = item.getFileLocalPath();
                    String transcodePath = item.getTranscodePath();
                    if (StringsAndFiles.fileExists(videoLocalPath)) {
                        file = videoLocalPath;
                        playUris.add(file);
                    } else if (StringsAndFiles.fileExists(transcodePath)) {
                        file = transcodePath;
                        playUris.add(file);
                    }
                } else {
                    file = item.getFileHttpPath();
                    playUris.add(file);
                }
            }
        }
        // playUris is null only when there was no intent, and in that case finishWithResult has
        // already been called.
        if (playUris == null) {
            finishWithResult();
        } else {
            g_2.l("BackPlayVlcActivity", "initMap");

            // 初始化地图支持
            mMapView = findViewById(R.id.mapView);
            dashboardView = findViewById(R.id.dashboardView);
            // Applies the stored dashboard visibility before the map is created.
            updateGpsView();

            if (mMapView == null) {
                g_2.l("BackPlayVlcActivity", "mMapView == null R.id.mapView");
            } else {
                initMap();
                // mapCreate receives the saved state, which onSaveInstanceState fills through
                // mapSaveState.
                mMapView.mapCreate(savedInstanceState);
            }
            NumberLogLines.appendNumberAndLog(new StringBuilder("playingIndex "), playingIndex, "BackPlayVlcActivity");
            // localPath is the downloaded file or its transcoded copy when the item exists
            // locally, and otherwise its HTTP path. The transcode below names its output after it
            // and reads its input from it.
            if (fileItems.get(playingIndex).exists()) {
                String videoLocalPath = fileItems.get(playingIndex).getFileLocalPath();
                String transcodePath = fileItems.get(playingIndex).getTranscodePath();
                if (StringsAndFiles.fileExists(videoLocalPath)) {
                    localPath = videoLocalPath;
                } else if (StringsAndFiles.fileExists(transcodePath)) {
                    localPath = transcodePath;
                }
                androidx.activity.LogLines.appendAndLog(new StringBuilder("当前视频已下载 "), localPath, "BackPlayVlcActivity");
            } else {
                g_2.l("BackPlayVlcActivity", "当前视频未下载 " + fileItems.get(playingIndex).getFileLocalPath());
                localPath = fileItems.get(playingIndex).getFileHttpPath();
            }

            StringBuilder sb = new StringBuilder();
            sb.append(getApplicationContext().getFilesDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append(getString(R.string.aigz_app_name));
            sb.append(File.separator);
            sb.append("videoEdit");
            sb.append(File.separator);
            sb.append("HimDvr");
            sb.append(File.separator);
            sb.append(FileUtils.getBaseName(localPath));
            sb.append(".mp4");
            transcodeOutputPath = sb.toString();

            if (FfmpegCmdManager.getInstance().getCurrentTask() != null) {
                Objects.requireNonNull(FfmpegCmdManager.getInstance().getCurrentTask());
            }
            // The isTranscode extra starts a conversion of the current file, unless the manager is
            // already running one, in which case only a toast is shown.
            if (intent.getBooleanExtra("isTranscode", false)) {
                if (FfmpegCmdManager.getInstance().running) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.transcoding));
                } else {
                    // The work directory is set and the callback attached before any command
                    // starts, so that progress reaches tipsView from the first report.
                    FfmpegCmdManager.getInstance().initWorkDir(getApplicationContext());
                    FfmpegCmdManager.getInstance().callback = transcodeListener;
                    FfmpegCmdManager manager = FfmpegCmdManager.getInstance();
                    String srcPath = localPath;
                    String dstPath = transcodeOutputPath;
                    // Removes any earlier output so that ffmpeg does not find an existing file at
                    // the target path.
                    File dstFile = new File(dstPath);
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    // 检查源视频是否带音轨
                    File srcFile = new File(srcPath);
                    boolean hasAudio;
                    if (!srcFile.exists()) {
                        Log.d("FFmpegCmdManager", "视频文件不存在");
                        hasAudio = false;
                    } else {
                        // Reads the has-audio metadata key. A missing file, a failing
                        // setDataSource or an empty value all count as no audio, and the retriever
                        // is released in finally in each case.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        String audioString = null;
                        try {
                            retriever.setDataSource(srcFile.getAbsolutePath());
                            audioString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        } catch (RuntimeException e) {
                            Log.d("FFmpegCmdManager", "读取视频信息失败 " + e);
                        } finally {
                            try {
                                retriever.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(audioString)) {
                            Log.d("FFmpegCmdManager", "audioString " + audioString);
                            hasAudio = true;
                        } else {
                            hasAudio = false;
                        }
                    }
                    // With audio, the full transformVideo command runs straight through FFmpegCmd
                    // and reports to LoggingListener.
                    if (hasAudio) {
                        File outFile = new File(dstPath);
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        FFmpegCmd.execute(FFmpegUtil.transformVideo(srcPath, dstPath), new LoggingListener(manager));
                    } else {
                        File outFile = new File(dstPath);
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        // Without audio, a stream-copy task is queued on the manager instead. It
                        // copies the video, and any audio if present ("0:a?" makes it optional),
                        // with the aac_adtstoasc bitstream filter applied to audio.
                        String command = String.format(Locale.getDefault(),
                                "ffmpeg -i %s -c copy -map 0:v -map 0:a? -bsf:a aac_adtstoasc %s", srcPath, dstPath);
                        FfmpegTask task = new FfmpegTask();
                        task.cmd = command;
                        task.outputPath = dstPath;
                        manager.enqueue(task);
                    }
                }
                // Shows the second tips line and closes the menu; progress text then arrives
                // through transcodeListener.
                tips2View.setVisibility(View.VISIBLE);
                menuPopup.dismiss();
            }
        }

        // 设置媒体播放器事件监听器
        mediaPlayer.setEventListener(new VlcEventListener(BackPlayVlcActivity.this));

        g_2.l("BackPlayVlcActivity", "exampletech_fun refreshViewStatus");
        updateTitle();

        // 初始设置viewlayout尺寸（适应当前屏幕方向）
        resizeSurfaceView3(null);

        // resizeSurfaceView3 has just set screenMode. In landscape, the overlay is hidden 8 s
        // after start.
        if (screenMode == 2) {
            playbackHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000L);
        }
    }

    @Override
    public void onPause() {
        FileLogger.log("BackPlayVlcActivity", "离开了VLC播放界面");
        // Makes updateProgressDialog do nothing until onResume.
        isPaused = true;
        if (mMapView != null) {
            mMapView.mapPause();
        }
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
        // Marks the heartbeat as not busy while the screen is in the background; onResume sets it
        // back to busy.
        HeartbeatManager.getInstance().setBusy(false);
        // The callback is detached before the pause completes, so that transcode reports do not
        // write into this screen's views while it is hidden.
        transcodeCallbackPaused = FfmpegCmdManager.getInstance().callback == transcodeListener;
        FfmpegCmdManager.getInstance().callback = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        g_2.l("BackPlayVlcActivity", "exampletech_fun onResume");
        Log.d("BackPlayVlcActivity", "onResume");

        FileLogger.logToFile("BackPlayVlcActivity", "进入了VLC播放界面", "logUrl.txt");
        isPaused = false;
        if (transcodeCallbackPaused) {
            FfmpegCmdManager.getInstance().callback = transcodeListener;
        }

        if (mMapView != null) {
            mMapView.mapResume();
        }

        CameraDevice cameraDevice = Utility.cameraDevice;
        // The stream protocol is refreshed only when the main device reported by
        // ProtocolAndWifiStrings.isProtocol matches "eeasytechDvr".
        if (androidx.activity.ProtocolAndWifiStrings.isProtocol(cameraDevice, "eeasytechDvr")) {
            cameraDevice.getStreamProtocol().unregisterClient(null, null);
        }

        // 使用VLC播放
        stopPlayer();
        // Playback restarts where the seek bar stands: progress 40 becomes startPlayback(0.4), and
        // a fresh screen with progress 0 starts at the beginning. stopPlayer runs first so that a
        // load never starts while the previous media is still attached.
        startPlayback(seekBar.getProgress() / 100.0f);
        HeartbeatManager.getInstance().setBusy(true);
        // 启动DV WIFI网速
        if (CameraUtils.isWifiSpeedEnabled(this)) {
            speedTimer = new Timer();
            // The first sample runs at once, then one every 1000 ms on the Timer's own thread.
            speedTimer.scheduleAtFixedRate(new WifiSpeedTask(), 0, 1000);
        }
        super.onResume();
    }

    /**
     * Looks up the views for the current orientation and builds the popup menu. It runs in
     * onCreate and again on every configuration change, replacing menuPopup and all menu button
     * fields each time.
     */
    public void bindViews() {
        overlayLayout = findViewById(R.id.layoutOverlay);// 覆盖层

        topSpace = findViewById(R.id.topSpace);
        portTitleLayout = findViewById(R.id.relTitle_port);
        landTitleLayout = findViewById(R.id.relTitle_land);
        portControlLayout = findViewById(R.id.videoControlPort);
        landControlLayout = findViewById(R.id.videoControlLand);

        fullScreenPortButton = findViewById(R.id.imgFullScreenPort);
        gpsToggleButton = findViewById(R.id.gpsViewTogglePort);

        connectingBar = findViewById(R.id.pbConnecting);

        loadingTextView = findViewById(R.id.progressBarText);

        // The menu buttons live in this separately inflated view that backs the popup, not in the
        // activity layout, so they are found through myview.
        View myview = View.inflate(getApplicationContext(), R.layout.menu_file, null);

        tipsView = (TextView) findViewById(R.id.tips);
        tips2View = (TextView) findViewById(R.id.tips2);

        downloadButton = myview.findViewById(R.id.ibdownload);
        shareButton = myview.findViewById(R.id.ibshare);
        deleteButton = myview.findViewById(R.id.ibdelete);
        fileInfoButton = myview.findViewById(R.id.ibfileInfo);
        transcodeButton = myview.findViewById(R.id.ibTranscode);

        clipShareButton = myview.findViewById(R.id.ibClipShare);
        copyToSdButton = myview.findViewById(R.id.ibCopyToSd);
        saveButton = myview.findViewById(R.id.ibSave);

        // A focusable popup sized to its content, with a transparent background.
        menuPopup = new PopupWindow(myview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setBackgroundDrawable(new ColorDrawable(0));

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape uses the landscape title and control bars and hides them after 10 s through
        // message 11. Portrait cancels any pending message 11 so the portrait bars stay visible.
        if (isLandscape) {
            portTitleLayout.setVisibility(View.GONE);
            landTitleLayout.setVisibility(View.VISIBLE);
            bindTitleViews(landTitleLayout);

            fullScreenPortButton.setVisibility(View.GONE);
            fullScreenLandButton = landControlLayout.findViewById(R.id.full_screen_land);
            gpsToggleLandButton = landControlLayout.findViewById(R.id.gpsViewToggleLand);
            bindControlViews(landControlLayout);

            portControlLayout.setVisibility(View.GONE);
            landControlLayout.setVisibility(View.VISIBLE);
            // 延时隐藏横屏控制栏
            playbackHandler.sendEmptyMessageDelayed(11, 10000);

        } else {
            playbackHandler.removeMessages(11);
            portTitleLayout.setVisibility(View.VISIBLE);
            landTitleLayout.setVisibility(View.GONE);
            bindTitleViews(portTitleLayout);

            fullScreenPortButton.setVisibility(View.VISIBLE);
            if (gpsToggleButton != null) {
                gpsToggleButton.setVisibility(View.VISIBLE);
            }

            bindControlViews(portControlLayout);
            landControlLayout.setVisibility(View.GONE);
            portControlLayout.setVisibility(View.VISIBLE);
        }

        // The map and the portrait GPS toggle appear only in GPS mode in portrait. The landscape
        // toggle appears only in GPS mode in landscape.
        boolean show = CameraUtils.isGpsMode(getApplicationContext());
        if (mMapView != null) {
            g_2.l("BackPlayVlcActivity", "gps模式 隐藏/显示 地图 View " + (show && !isLandscape));
            mMapView.setVisibility(show && !isLandscape ? View.VISIBLE : View.GONE);
        }
        if (gpsToggleButton != null) {
            gpsToggleButton.setVisibility(show && !isLandscape ? View.VISIBLE : View.GONE);
        }
        if (gpsToggleLandButton != null) {
            gpsToggleLandButton.setVisibility(show && isLandscape ? View.VISIBLE : View.GONE);
        }

        if (dashboardView != null) {
            dashboardView.setLandscape(isLandscape);
        }

        // The loading dialog view is inflated only once, so a dialog that already holds it keeps
        // working after rotation.
        if (progressDialogView == null) {
            progressDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dmc_control_loading_dialog, null, true);
            progressText = progressDialogView.findViewById(R.id.txtDialog);
        }

    }

    /**
     * backButton and titleView come from the given title bar. menuButton is looked up in the whole
     * activity, so it is the first view with that id in the hierarchy.
     */
    public void bindTitleViews(View titleView) {
        backButton = titleView.findViewById(R.id.backLayout);
        this.titleView = titleView.findViewById(R.id.title_content);
        menuButton = findViewById(R.id.ibPreviewMenu);
    }

    /**
     * Points the time, speed, play and navigation fields at the given control bar. When a player
     * exists, it sets the total time from the player's length in milliseconds and the icon from
     * whether it is playing, so a bar swapped in on rotation matches the playback.
     */
    public void bindControlViews(View controlView) {
        currentTimeView = controlView.findViewById(R.id.time_current);
        totalTimeView = controlView.findViewById(R.id.time);
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");

        wifiSpeedView = controlView.findViewById(R.id.tvWifiSpeed);
        playPauseButton = controlView.findViewById(R.id.pause);

        int screenState = 0;
        if (mediaPlayer == null) {
            screenState = 0;
        } else {
            totalTimeView.setText(formatTime((int) mediaPlayer.getLength()));
            screenState = mediaPlayer.isPlaying() ? 1 : 0;
        }
        updatePlayIcon(screenState);

        nextButton = controlView.findViewById(R.id.next);
        prevButton = controlView.findViewById(R.id.prev);
        seekBar = controlView.findViewById(R.id.mediacontroller_progress);
    }

    /**
     * State 0 shows the play icon and state 1 the pause icon, with landscape using the _land
     * drawables. Only the portrait pause icon also sends a heartbeat. Any other state leaves the
     * resource at 0.
     */
    public void updatePlayIcon(int state) {
        int resource = 0;
        if (screenMode == 2) {
            switch (state) {
                case 0:
                    resource = R.drawable.selector_button_play_land;
                    break;
                case 1:
                    resource = R.drawable.selector_button_pause_land;
                    break;
            }
        } else {
            switch (state) {
                case 0:
                    resource = R.drawable.selector_button_play;
                    break;
                case 1:
                    resource = R.drawable.selector_button_pause;
                    HeartbeatManager.getInstance().sendHeartbeat(null);
                    break;
            }
        }
        playPauseButton.setImageResource(resource);
    }

    /**
     * Every restart goes through stop, then attach and play in MSG_PLAY_URL, because this method
     * also detaches the video layout.
     */
    public void stopPlayer() {
        // 停止当前播放
        mediaPlayer.stop();
        // 解绑视图
        mediaPlayer.detachViews();
    }


    /**
     * Does nothing outside GPS mode. When the map is ready, the callback posts MSG_INIT_MAP, which
     * loads the track, with a 1000 ms delay for map type 3 and none otherwise. MapManager.init
     * gets the map view, dashboard, map type, unit 1 and position 2.
     */
    public void initMap() {
        g_2.l("BackPlayVlcActivity", "setOnMapReadyCallback1");

        if (!CameraUtils.isGpsMode(this)) {
            return;
        }

        MapManager.getInstance().setOnMapReadyCallback(new MapReadyCallback() {
            @Override
            public void onMapReady() {
                long delay = (CameraUtils.getMapType(getApplicationContext()) != 3) ? 0 : 1000;
                playbackHandler.sendEmptyMessageDelayed(MSG_INIT_MAP, delay);

            }
        });
        // 初始化地图
        int mapType = CameraUtils.getMapType(getApplicationContext());
        int unitType = 1;
        int position = 2;
        MapManager.getInstance().init(mMapView, dashboardView, this, mapType, unitType, position);


    }

    /**
     * Formats milliseconds as H:MM:SS when there is at least one hour, else MM:SS. For example,
     * 3725000 gives s=3725, so 1 h, 2 min, 5 s, which is "1:02:05"; 65000 gives "01:05".
     */
    public String formatTime(int ms) {
        int s = ms / 1000;
        int seconds = s % 60;
        int minutes = (s / 60) % 60;
        int hours = s / 3600;
        // Formatter appends to timeBuilder, so clearing it keeps earlier results out of this one.
        timeBuilder.setLength(0);
        return hours > ZERO ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    //resizeSurfaceView
    public void resizeSurfaceView3(Configuration newConfig) {
        // Sets screenMode and the size of the video layout for the given configuration, or for the
        // current one when newConfig is null, as in onCreate. It refreshes the screen metrics
        // first so that the sizes follow rotation.
        g_2.l("BackPlayVlcActivity", "exampletech_fun resizeSurfaceView()");
        updateScreenMetrics();

        Configuration config = newConfig != null ? newConfig : getResources().getConfiguration();

        // 计算并设置ijkplayerview视图尺寸
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时：使用整个屏幕
            screenMode = 2;
            // In landscape the layout takes the whole screen and screenMode becomes 2.
            lp.width = screenWidth;
            lp.height = screenHeight;
            videoLayout.setLayoutParams(lp);
            g_2.l("viewsize", "screenHeight " + screenHeight + " screenWidth " + screenWidth);
            g_2.l("viewsize", "横屏，使用屏幕宽高");
        } else {
            //竖屏时：满宽，高度等比
            screenMode = 1;
            lp.width = screenWidth;
            // This height from the dimension resource is only logged; the fixed 16:9 ratio below
            // replaces it before the layout is set.
            lp.height = (int) (getResources().getDimension(R.dimen.video_default_height) * screenDensity);
            g_2.l("viewsize", "竖屏，宽满，" + screenWidth + " 高 " + lp.height);

            int videoHeight = 9;
            int videoWidth = 16;
            g_2.l("viewsize", "从播放器获取视频大小，videoHeight 9 videoWidth 16");
            // The height follows a 16:9 ratio of the full width. For example, width 1080 gives
            // 1080 * 9 / 16 = 607.5, truncated to 607.
            lp.height = (int) (screenWidth * videoHeight * 1.0f / videoWidth);
            g_2.l("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]", screenWidth, screenHeight, videoWidth, videoHeight, lp.width, lp.height));
            NumberLogLines.appendNumberAndLog(new StringBuilder().append("最终 高 "), lp.height, "viewsize");
            videoLayout.setLayoutParams(lp);
        }

    }

    /**
     * Reads the real pixel size and density of the default display into the screen fields.
     */
    public void updateScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
    }

    /**
     * Shows the file name with a position counted against playUris. For example, index 2 of 10
     * paths shows " (3/10)".
     */
    public void updateTitle() {
        if (playUris == null) {
            return;
        }
        String countStr = String.format(" (%d/%d)", playingIndex + 1, playUris.size());
        String title = fileItems.get(playingIndex).getFileName();
        titleView.setText(title + countStr);
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the shared loading dialog, creating it on first use with the cancel and
     * back-key listeners. A call while the dialog is already showing leaves its text as it was,
     * and it does nothing after onPause or onDestroy.
     */
    public static void updateProgressDialog(BackPlayVlcActivity activity, boolean show, int progress) {
        if (activity.isDestroyed || activity.isPaused) {
            return;
        }

        if (activity.progressDialog == null) {
            activity.progressDialog = new ProcessDialog(activity);
            activity.progressDialog.setContentView(activity.progressDialogView);
            activity.progressDialog.setOnCancelListener(new PlaybackCancelListener(activity));
            activity.progressDialog.listener = new BackKeyListener(activity);
        }
        if (show) {
            if (!activity.progressDialog.isShowing()) {
                activity.progressDialog.setCanceledOnTouchOutside(false);
                // Progress 0 shows the waiting text that exitActivity checks; any other value
                // shows a percent, such as "37%".
                if (progress == ZERO) {
                    activity.progressText.setText(R.string.push_waiting);
                } else {
                    activity.progressText.setText(progress + "%");
                }
                activity.progressDialog.show();
            }
        } else {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Moves to the previous or next item by button id and starts it from the beginning. When
     * neither move is possible, isLoop replays the current index and otherwise nothing happens.
     * The move is refused for an empty list or while the connecting bar shows that a load is
     * running.
     */
    public static void switchItem(BackPlayVlcActivity activity, int viewId, boolean isLoop) {
        if (null == activity.playUris || activity.playUris.size() <= 0) {
            g_2.l("BackPlayVlcActivity", "null == mAllURIs || mAllURIs.size() <= 0");
            return;
        }

        if (activity.connectingBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (viewId == R.id.prev && activity.playingIndex > 0) {
            activity.playingIndex--;
            Log.d("BackPlayVlcActivity", "上一条视频");
        } else if (viewId == R.id.next && activity.playingIndex < activity.playUris.size() - 1) {

            activity.playingIndex++;
            Log.d("BackPlayVlcActivity", "下一条视频");
        } else if (!isLoop) {
            return;
        }

        activity.updateTitle();
        g_2.l("BackPlayVlcActivity", "exampletech_fun refreshViewStatus");
        activity.stopPlayer();

        // Resets the length so that startPlayback asks for it again when the new item is a remote
        // .ts file.
        activity.videoTotalTime = 0;

        activity.startPlayback(0);
        // 获取视频的gps文件
        new Thread(new VideoGpsDownloader(activity)).start();
    }

    // 滑块监听
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Acts only during a drag, or once after isSeekPending was set. It maps progress as a
            // percent of the length onto the GPS track: for a 120 s video at progress 25,
            // targetTime is 120 * 1000 * 25 / 100 = 30000 ms past the first GPS point.
            if (isSeeking || isSeekPending) {
                // 计算目标时间（毫秒）
                long targetTime = (videoTotalTime * 1000 * progress) / 100;
                if (gpsPoints != null) {
                    MapManager.getInstance().seekTo(gpsPoints.get(0).getTime() + targetTime);
                }

                g_2.l("BackPlayVlcActivity", "pos = " + progress + " " + targetTime + " videoTotalTime " + videoTotalTime);
                // Clears the one-shot flag so that later progress updates leave the map alone.
                isSeekPending = false;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("BackPlayVlcActivity", "onProgressChanged");
            isSeeking = true;
            isSeekPending = true;
            MapManager.getInstance().pause();

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("BackPlayVlcActivity", "onStopTrackingTouch " + seekBar.getProgress() + " isPlayEnd " + isPlayEnd + " getLength " + mediaPlayer.getLength());
            // A release during a load is ignored.
            if (connectingBar.getVisibility() == View.VISIBLE) {
                return;
            }
            // After the end, the media is reloaded at the chosen fraction. Otherwise the player
            // jumps there, and isResumed selects the longer buffer timeout for the rebuffering
            // that may follow.
            if (isPlayEnd) {
                stopPlayer();
                startPlayback(seekBar.getProgress() / 100.0f);
            } else {
                isResumed = true;
                mediaPlayer.setPosition(seekBar.getProgress() / 100.0f);
                g_2.l("BackPlayVlcActivity", "设置进度: videoTotalTime " + videoTotalTime + " bar.getProgress() " + seekBar.getProgress() + " pro " + mediaPlayer.getPosition());
            }

            isSeeking = false;
            isSeekPending = false;
        }
    };

    /**
     * Starts loading the current item at the given fraction and picks one of three routes: length
     * lookup, heartbeat, or direct play. It records loadStartTime for exitActivity's 10 s back
     * guard and clears isPlayEnd.
     */
    public void startPlayback(float position) {
        loadStartTime = System.currentTimeMillis();
        seekPosition = position;
        g_2.l("BackPlayVlcActivity", " videoPushDmr " + seekPosition);
        isPlayEnd = false;
        String file;
        androidx.activity.LogLines.appendAndLog(new StringBuilder("mAllURIs.get(playingIndex) "), playUris.get(playingIndex), "BackPlayVlcActivity");

        // The HTTP path is used unless the item is downloaded and its local or transcoded file
        // exists.
        file = fileItems.get(playingIndex).getFileHttpPath();

        if (fileItems.get(playingIndex).exists()) {
            String localPath = fileItems.get(playingIndex).getFileLocalPath();
            String transcodePath = fileItems.get(playingIndex).getTranscodePath();
            if (StringsAndFiles.fileExists(localPath)) {
                file = localPath;
            } else if (StringsAndFiles.fileExists(transcodePath)) {
                file = transcodePath;
            }
            SettingItemsAndLog.logConcat("已经下载 ", file, "BackPlayVlcActivity");
        }
        // With no playable path, nothing is loaded and no message is posted.
        if (TextUtils.isEmpty(file)) {
            return;

        }

        // 如果不是本地文件&&.ts结尾------则要拉起缓冲条
        if (file.toLowerCase().endsWith(".ts") && file.contains("http") && videoTotalTime == 0) {

            // For a remote .ts file with an unknown length, the loading bar shows 0% and arms the
            // buffer timeout. bufferState is reset to serve as the retry counter, and the length
            // is fetched by DurationLoader.
            showLoading(true, 0);

            bufferState = 0;
            playbackHandler.sendEmptyMessage(MSG_QUERY_VIDEO_TOTAL_TIME);

        } else {
            g_2.l("BackPlayVlcActivity", "不需要获取时长");
            // For other remote files, a heartbeat goes first; PlaybackReadyCallback runs once the
            // heartbeat has been handled.
            if (file.contains("http")) {
                g_2.l("BackPlayVlcActivity", "发送心跳");
                playbackHandler.sendEmptyMessage(MSG_SEND_HEARTBEAT);
            } else {
                g_2.l("BackPlayVlcActivity", "播放");
                // Removing any queued play message first makes repeated calls play once.
                playbackHandler.removeMessages(MSG_PLAY_URL);

                playbackHandler.sendEmptyMessage(MSG_PLAY_URL);
            }
        }
    }

    /**
     * Shows or hides the loading bar, keeps the map in step, and arms or cancels the buffer
     * timeout. count is a percent; -1 hides the bar without moving the map.
     */
    public void showLoading(boolean show, int count) {
        if (!show && count != -1) {
            // 设置进度
            int maxProgress = 100;
            // 计算目标时间（毫秒）
            long targetTime = ((videoTotalTime * 1000) * count) / maxProgress;
            // When hiding with a percent, the map jumps to that share of the length and plays, but
            // only with at least 2 GPS points. For example, 50% of 60 s is 30000 ms past the first
            // point.
            if (gpsPoints != null && gpsPoints.size() >= 2) {
                MapManager.getInstance().seekTo(gpsPoints.get(0).getTime() + targetTime);
                MapManager.getInstance().play();
            }
        }

        // Showing the bar pauses the map and sets isSeekPending, so the first progress change
        // after loading moves the map once.
        if (show) {
            MapManager.getInstance().pause();
            isSeekPending = true;
        }

        if (connectingBar != null) {
            connectingBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // Each update while showing restarts the timeout, so the toast appears only when no update
        // arrives within 10 s, or 12 s after a user seek. Hiding, or a negative count, cancels it.
        if (count >= ZERO && show) {
            loadingTextView.setVisibility(View.VISIBLE);
            loadingTextView.setText(count + "%");
            playbackHandler.removeMessages(MSG_BUFFER_TIMEOUT);
            long bufferTimeout = isResumed ? RESUME_BUFFER_TIMEOUT : BUFFER_TIMEOUT;
            playbackHandler.sendEmptyMessageDelayed(MSG_BUFFER_TIMEOUT, bufferTimeout);
        } else {
            playbackHandler.removeMessages(MSG_BUFFER_TIMEOUT);
            loadingTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Static handler that holds the activity only through a weak reference, so queued messages do
     * not keep a closed activity alive; a message that arrives after the activity is gone is
     * dropped.
     */
    public static final class PlaybackHandler extends Handler {

        /**
         * 弱引用指向外部的（外层）Activity对象
         */
        public WeakReference<BackPlayVlcActivity> activityRef = null;

        @Override
        public void handleMessage(Message msg) {
            BackPlayVlcActivity activity = activityRef.get();
            if (activity == null) {
                Log.d("BackPlayVlcActivity", "WeakReference Outer Activity is NULL");
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_OVERLAY:
                    Log.d("BackPlayVlcActivity", "MSG_SHOW_OVERLAY");
                    // Acts only when the overlay is hidden. Any pending hide is cancelled, and
                    // outside portrait a new hide is scheduled 8 s later.
                    if (!activity.isOverlayVisible) {
                        activity.isOverlayVisible = true;
                        activity.overlayLayout.setVisibility(View.VISIBLE);
                        if (activity.topSpace != null) {
                            activity.topSpace.setVisibility(View.VISIBLE);
                        }
                        removeMessages(MSG_HIDE_OVERLAY);
                        if (activity.screenMode != 1) {
                            sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000L);
                        }
                    }
                    break;
                case MSG_HIDE_OVERLAY:
                    Log.d("BackPlayVlcActivity", "MSG_HIDE_OVERLAY");
                    if (activity.isOverlayVisible) {
                        activity.isOverlayVisible = false;
                        activity.overlayLayout.setVisibility(View.GONE);
                        if (activity.topSpace != null) {
                            activity.topSpace.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Message 6 starts the download flow through shareIfPaused, which acts only while
                // the player is not playing.
                case 6:
                    shareIfPaused(activity);
                    break;
                // Message 18 releases the map and clears its ready callback before initMap, so the
                // map is initialised from scratch.
                case 18:
                    // 重新初始化地图
                    MapManager.getInstance().release();
                    MapManager.getInstance().setOnMapReadyCallback(null);
                    activity.initMap();
                    break;
                case MSG_SET_SCALE_ORIG:
                    // Fits the video to the layout's current pixel size; toggleFullScreen posts
                    // this 100 ms after leaving full screen.
                    activity.videoWidth = activity.videoLayout.getWidth();
                    activity.videoHeight = activity.videoLayout.getHeight();
                    androidx.activity.StringsAndStates.appendNumberAndLog(new StringBuilder("screen_width:").append(activity.videoWidth).append(" screen_height:"), activity.videoHeight, "BackPlayVlcActivity");

                    activity.mediaPlayer.getVLCVout().setWindowSize(activity.videoWidth, activity.videoHeight);
                    activity.mediaPlayer.setAspectRatio(activity.videoWidth + ":" + activity.videoHeight);
                    activity.mediaPlayer.setScale(0);
                    activity.mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                    break;
                case MSG_SET_SCALE_LARGE:
                    // displayWidth and displayHeight were read once in onCreate. Swapping them
                    // gives landscape dimensions when that reading was taken in portrait.
                    activity.mediaPlayer.getVLCVout().setWindowSize(activity.displayHeight, activity.displayWidth);
                    activity.mediaPlayer.setAspectRatio(activity.displayHeight + ":" + activity.displayWidth);
                    activity.mediaPlayer.setScale(0);
                    activity.mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);
                    break;
                // Message 11 hides the landscape control and title bars.
                case 11:
                    // 隐藏横屏控制栏
                    activity.landControlLayout.setVisibility(View.GONE);
                    activity.landTitleLayout.setVisibility(View.GONE);
                    break;

                case MSG_BUFFER_TIMEOUT:

                    // The timeout only shows a toast; playback and the loading bar are left as
                    // they are.
                    AppSettings.showToast(activity, activity.getString(R.string.buffer_time_out_tips));
                    break;

                case MSG_PLAY_URL:
                    // Picks the file to play: the local or transcoded copy for a downloaded item,
                    // otherwise the HTTP path.
                    g_2.l("BackPlayVlcActivity", "播放视频 " + activity.fileItems.get(activity.playingIndex).toString());
                    String file = null;
                    // A downloaded item whose two local files are both missing leaves file null,
                    // which leads to exitActivity below.
                    if (activity.fileItems.get(activity.playingIndex).exists()) {
                        String localPath = activity.fileItems.get(activity.playingIndex).getFileLocalPath();
                        String transcodePath = activity.fileItems.get(activity.playingIndex).getTranscodePath();
                        if (StringsAndFiles.fileExists(localPath)) {
                            file = localPath;
                        } else if (StringsAndFiles.fileExists(transcodePath)) {
                            file = transcodePath;
                        }
                    } else {
                        file = activity.fileItems.get(activity.playingIndex).getFileHttpPath();
                    }
                    activity.stopPlayer();
                    // Stop and reattach ensure the new media renders into the layout; here
                    // subtitles are on and no texture view is used.
                    activity.mediaPlayer.attachViews(activity.videoLayout, null, true, false);

                    // Landscape fills the surface, portrait fits the whole frame inside it.
                    if (activity.screenMode == 2) {
                        activity.mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL);
                    } else {
                        activity.mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                    }
                    g_2.l("BackPlayVlcActivity", " 设置播放地址 " + file);
                    if (TextUtils.isEmpty(file)) {
                        activity.exitActivity();
                        return;
                    }
                    // 设置媒体
                    Media media;
                    // Paths containing "http" are parsed as a Uri; anything else is opened as a
                    // file path.
                    if (file.contains("http")) {
                        Uri uri = Uri.parse(file);
                        media = new Media(activity.libVlc, uri);
                    } else {
                        media = new Media(activity.libVlc, file);
                    }
                    // The player keeps its own reference to the media, so the local Media object
                    // is released right after. Window size and aspect ratio are then fixed at 16:9
                    // before play starts.
                    activity.mediaPlayer.setMedia(media);
                    // 设置视频比例(宽:高)
                    activity.videoWidth = 16;
                    activity.videoHeight = 9;
                    activity.mediaPlayer.getVLCVout().setWindowSize(activity.videoWidth, activity.videoHeight);
                    activity.mediaPlayer.setAspectRatio(activity.videoWidth + ":" + activity.videoHeight);
                    // 释放媒体
                    media.release();
                    // 开始播放
                    activity.mediaPlayer.play();
                    break;
                case MSG_QUERY_VIDEO_TOTAL_TIME:
                    // 开启子线程来查询视频时长
                    new Thread(new DurationLoader(activity)).start();
                    break;

                case MSG_SEND_HEARTBEAT:
                    // PlaybackReadyCallback continues the load after the heartbeat.
                    HeartbeatManager.getInstance().sendHeartbeat(new PlaybackReadyCallback(activity));
                    break;
                case MSG_INIT_MAP:
                    g_2.l("BackPlayVlcActivity", "GPS onMapReady");
                    // Loads the track only when the item has a GPS file path, the file exists, and
                    // the map view exists. More than 2 points are needed; then the polyline is
                    // drawn and the map starts from the first point's time.
                    if (TextUtils.isEmpty(activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath())) {
                        FileLogger.logToFile("BackPlayVlcActivity", "GPS 本地路径为空", "logGps.txt");
                        break;
                    }

                    File file11 = new File(activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath());
                    if (!file11.exists()) {
                        g_2.n("BackPlayVlcActivity", "GPS 本地文件不存在 " + activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath());

                    } else {

                        if (activity.mMapView != null) {
                            activity.gpsPoints = Utility.cameraDevice.getStreamProtocol().getGpsList(activity.getApplicationContext(), file11.getAbsolutePath());
                            if (activity.gpsPoints != null && activity.gpsPoints.size() > 2) {
                                Log.d("BackPlayVlcActivity", "gps123 获取到GPS数据 " + activity.gpsPoints.size());

                                MapManager.getInstance().addPolyline(activity.gpsPoints);
                                // 设置进度
                                MapManager.getInstance().seekTo(activity.gpsPoints.get(0).getTime());
                                MapManager.getInstance().play();
                            } else {
                                AppSettings.showMessage(activity.getApplicationContext(), "没有获取到GPS");
                                g_2.n("BackPlayVlcActivity", "gps123 未从GPS文件中获取GPS信息 " + file11.getAbsolutePath());
                            }
                        }
                    }

                    break;

            }
            super.handleMessage(msg);
        }

        /**
         * 创建一个新的实例
         *
         * @param activity 外层（外部）Activity对象
         */
        public PlaybackHandler(BackPlayVlcActivity activity) {
            this.activityRef = new WeakReference<BackPlayVlcActivity>(activity);
        }

    }

    /**
     * Samples the received kilobytes once a second and shows the rate together with a Wi-Fi signal
     * value. The work is posted to playbackHandler so the view is written on that handler's
     * thread, not on the Timer thread.
     */
    public final class WifiSpeedTask extends TimerTask {
        @Override
        public void run() {
            playbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    long rx = 0;
                    // The support check uses this app's uid, but the rate uses the device-wide
                    // total received bytes.
                    if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
                        rx = 0;
                    } else {
                        rx = (TrafficStats.getTotalRxBytes() / 1024);// kb
                    }
                    // The task runs every 1000 ms, so the difference between samples is KB per
                    // second. The first sample shows 0.
                    long speed = lastRxKb < 0 ? 0 : rx - lastRxKb;
                    lastRxKb = rx;
                    if (wifiSpeedView == null) {
                        g_2.n("BackPlayVlcActivity", "mWifiSpeed == null");
                    } else {
                        WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo info = wifimanage.getConnectionInfo();
                        // The signal value shown is 120 plus the RSSI in dBm. For example, -65
                        // shows 55.
                        int db = 120 + info.getRssi();
                        // At 1024 KB or more, the rate is shown in MB: 1536 gives "1.50MB/s" and
                        // 800 gives "800.00KB/s".
                        String s = speed >= 1024 ? speedFormat.format((double) speed / 1024) + "MB/s" : speedFormat.format((double) speed) + "KB/s";
                        g_2.l("BackPlayVlcActivity", "mWifiSpeed " + s);
                        wifiSpeedView.setText(s + " " + db);

                    }

                }
            });
        }
    }

    /**
     * Asks for storage permissions on each start and registers the Wi-Fi state and camera message
     * receivers. onStop undoes both registrations.
     */
    @Override
    public void onStart() {
        g_2.l("BackPlayVlcActivity", "exampletech_fun onStart");
        Log.d("BackPlayVlcActivity", "onStart");
        PermissionUtils.requestPermissions(this, null, storagePermissions);
        wifiReceiver = new WifiStateReceiver(this);
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, filter);

        deviceReceiver = new DeviceMessageReceiver();
        IntentFilter myIntentFilter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        // 注册广播
        registerReceiver(deviceReceiver, myIntentFilter);
        super.onStart();
    }

    /**
     * Unregisters both receivers and stops the player. onResume later restarts playback from the
     * seek bar position, and release() is called on the Wi-Fi receiver before it is unregistered.
     */
    @Override
    public void onStop() {
        Log.d("BackPlayVlcActivity", "onStop");
        if (wifiReceiver != null) {
            wifiReceiver.release();
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        if (deviceReceiver != null) {
            unregisterReceiver(deviceReceiver);
            deviceReceiver = null;
        }

        stopPlayer();

        super.onStop();
    }

    /**
     * Attaches listeners to the views bindViews found. It runs in onCreate and again after every
     * configuration change, against the views bound again for the new orientation.
     */
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_2.l("BackPlayVlcActivity", "ivBack.setOnClickListener");
                FileLogger.log("BackPlayVlcActivity", "VLC播放页面按了左上角返回");
                exitActivity();

            }
        });

        if (fullScreenLandButton != null) {
            fullScreenLandButton.setOnClickListener(fullScreenListener);
        }
        fullScreenPortButton.setOnClickListener(fullScreenListener);

        updateGpsView();

        g_2.l("BackPlayVlcActivity", "gpsview1 setOnClickListener");
        if (gpsToggleButton != null) {
            gpsToggleButton.setOnClickListener(gpsToggleListener);
        }
        if (gpsToggleLandButton != null) {
            gpsToggleLandButton.setOnClickListener(gpsToggleListener);
        }

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Local mode shows save only up to Android 9 and hides download and clip share;
                // remote mode hides save, clip share, file info and delete. Copy, transcode and
                // share are hidden in both modes.
                if (noHttpPath) {
                    saveButton.setVisibility(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? View.VISIBLE : View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    clipShareButton.setVisibility(View.GONE);
                } else {
                    // 原始文件不显示
                    saveButton.setVisibility(View.GONE);
                    clipShareButton.setVisibility(View.GONE);
                    fileInfoButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);

                }

                copyToSdButton.setVisibility(View.GONE);
                transcodeButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                while (menuPopup.getWidth() == 0) {
                    g_2.l("BackPlayVlcActivity", "showMenu");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The popup opens below the menu button, shifted 60 dp left and 10 dp up. For
                // example, at density 3 that is -180 and -30 px.
                menuPopup.showAsDropDown(menuButton, -(int) (60.0f * dm.density), -(int) (10.0f * dm.density));
            }
        });

        fileInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                menuPopup.dismiss();
                FileInfoLauncher.showFileInfo(BackPlayVlcActivity.this, fileItems.get(playingIndex).getFileHttpPath());
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                g_2.l("BackPlayVlcActivity", "点击删除按钮");
                menuPopup.dismiss();
                // Asks for confirmation; the answer comes back through onActivityResult as dlgType
                // 3, which runs deleteHandler.
                deleteManager.confirmDelete(BackPlayVlcActivity.this);
            }
        });

        copyToSdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                menuPopup.dismiss();
                // Asks for confirmation before copying the current file.
                copyManager.confirmCopy(BackPlayVlcActivity.this);
            }
        });

        fileInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                menuPopup.dismiss();
                FileInfoLauncher.showFileInfo(BackPlayVlcActivity.this, playUris.get(playingIndex));
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An item already downloaded only gets a toast. Otherwise the player is paused
                // first, because shareIfPaused starts the download only while the player is not
                // playing.
                if (fileItems.get(playingIndex).exists()) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.downloaded) + " " + fileItems.get(playingIndex).exists());
                } else {

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        updatePlayIcon(0);
                    }
                    shareIfPaused(BackPlayVlcActivity.this);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Without storage permission, only a toast is shown.
                if (!checkPermissions(storagePermissions)) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.missing_permission));
                    return;
                }

                String localPath = fileItems.get(playingIndex).getFileLocalPath();

                // If the external copy already exists, its path is shown. Otherwise the current
                // item is saved with operation id 0, and the outcome comes back as dlgType 9.
                String dstPath = FileUtils.toExternalPath(getApplicationContext(), localPath);
                if (StringsAndFiles.fileExists(dstPath)) {
                    String msg = String.format(getString(R.string.file_saved), dstPath);
                    AppSettings.showToast(getApplicationContext(), msg);
                } else {
                    ArrayList<Integer> operateIDs = new ArrayList<Integer>();
                    operateIDs.add(0);
                    ArrayList<FileItem> items = new ArrayList<FileItem>();
                    items.add(fileItems.get(playingIndex));

                    saveManager.saveFiles(items, operateIDs, BackPlayVlcActivity.this);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ArrayList<String> paths = new ArrayList<String>();
                String localPath = fileItems.get(playingIndex).getFileLocalPath();
                String transcodePath = fileItems.get(playingIndex).getTranscodePath();

                // Shares the original download if present, else the transcoded copy; with neither,
                // an empty list is passed. The Wi-Fi receiver is unregistered before the share
                // screen opens, so Wi-Fi state broadcasts stay unhandled until the next onStart.
                if (StringsAndFiles.fileExists(localPath)) {
                    paths.add(localPath);
                } else if (StringsAndFiles.fileExists(transcodePath)) {
                    paths.add(transcodePath);
                }
                if (wifiReceiver != null) {
                    wifiReceiver.release();
                    unregisterReceiver(wifiReceiver);
                    wifiReceiver = null;
                }
                ShareAndMessageHelper.shareFiles(BackPlayVlcActivity.this, paths);
                menuPopup.dismiss();
            }

        });

        clipShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Picks the original download, else the transcoded copy, else the local path even
                // if missing, and opens the clip editor with it.
                String localPath = fileItems.get(playingIndex).getFileLocalPath();
                String transcodePath = fileItems.get(playingIndex).getTranscodePath();

                String path = "";
                if (StringsAndFiles.fileExists(localPath)) {
                    path = localPath;
                } else if (StringsAndFiles.fileExists(transcodePath)) {
                    path = transcodePath;
                } else {
                    path = localPath;
                }

                // When the file needs converting, an .mp4 copy under videoEdit/HimDvr is used
                // instead, and it is reused if it already exists.
                if (SsidUtils.needsTranscode(getApplicationContext(), path)) {

                    String name = FileUtils.getBaseName(path);

                    StringBuilder sb = new StringBuilder();
                    sb.append(getApplicationContext().getFilesDir().getAbsolutePath());
                    sb.append(File.separator);
                    sb.append(getString(R.string.aigz_app_name));
                    sb.append(File.separator);
                    sb.append("videoEdit");
                    sb.append(File.separator);
                    sb.append("HimDvr");
                    sb.append(File.separator);
                    sb.append(name);
                    sb.append(".mp4");
                    path = sb.toString();

                    if (!StringsAndFiles.fileExists(path)) {
                        final String logPath = path;
                        updateProgressDialog(BackPlayVlcActivity.this, true, ZERO);
                        // The conversion reads the playUris entry, not the chosen path, and shows
                        // progress in the loading dialog.
                        FFmpegCmd.execute(FFmpegUtil.transformVideo(playUris.get(playingIndex), logPath), new OnHandleListener() {
                            @Override
                            public void onBegin() {
                                g_2.l("BackPlayVlcActivity", "转码 onBegin ");
                            }

                            @Override
                            public void onProgress(int progress, int duration) {
                                g_2.l("BackPlayVlcActivity", "转码 onProgress() " + progress + " duration " + duration);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgressDialog(BackPlayVlcActivity.this, true, progress);
                                    }
                                });
                            }

                            @Override
                            public void onMsg(String msg) {
                                SettingItemsAndLog.logConcat("转码 msg ", msg, "BackPlayVlcActivity");
                            }

                            @Override
                            public void onEnd(int result, String msg) {
                                g_2.l("BackPlayVlcActivity", "转码 onEnd() " + result + " resultMsg " + msg);
                                // A non-zero result counts as failure: the partial output is
                                // deleted and the dialog closed, without opening the editor.
                                if (result != 0) {
                                    // 删除文件
                                    File file = new File(logPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateProgressDialog(BackPlayVlcActivity.this, false, ZERO);
                                        }
                                    });
                                } else {
                                    // On success the dialog closes and the clip editor opens on
                                    // the converted file.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateProgressDialog(BackPlayVlcActivity.this, false, 100);

                                            Intent intent = new Intent();
                                            intent.setClass(BackPlayVlcActivity.this, VideoClipsActivity.class);
                                            intent.putExtra("video_path", logPath);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        });
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.setClass(BackPlayVlcActivity.this, VideoClipsActivity.class);
                intent.putExtra("video_path", path);
                startActivity(intent);
            }

        });

        // Next and previous share switchItem, which uses the clicked view's id to decide the
        // direction.
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switchItem(BackPlayVlcActivity.this, arg0.getId(), false);
            }

        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchItem(BackPlayVlcActivity.this, arg0.getId(), false);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Ignored during a load. Clearing isResumed selects the 10 s buffer timeout for
                // the next load.
                if (connectingBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                isResumed = false;
                // Pausing also pauses the map and sets isSeekPending, so the next progress change
                // moves the map back in step.
                if (mediaPlayer.isPlaying()) {
                    g_2.l("BackPlayVlcActivity", "暂停");
                    isSeekPending = true;
                    MapManager.getInstance().pause();
                    mediaPlayer.pause();
                    updatePlayIcon(0);
                } else {
                    // 如果视频已经停止
                    if (isPlayEnd) {
                        // 重置gps轨迹图
                        if (gpsPoints != null) {
                            // After the end, the map goes back to the track start and the file is
                            // reloaded from 0.
                            MapManager.getInstance().seekTo(gpsPoints.get(0).getTime());
                            MapManager.getInstance().play();
                        }

                        g_2.l("BackPlayVlcActivity", "重播");
                        stopPlayer();
                        startPlayback(0);

                    } else {
                        g_2.l("BackPlayVlcActivity", "继续");
                        // 根据进度条
                        if (gpsPoints != null) {
                            // 计算目标时间（毫秒）
                            long targetTime = (videoTotalTime * 1000 * seekBar.getProgress()) / 100;
                            // Resuming places the map at the seek bar's time. For example, 90 s at
                            // progress 50 puts it 45000 ms past the first point.
                            MapManager.getInstance().seekTo(gpsPoints.get(0).getTime() + targetTime);
                            MapManager.getInstance().play();
                        }
                        mediaPlayer.play();
                    }
                    // The pause icon is shown for both the replay and the resume.
                    updatePlayIcon(1);
                }
            }
        });

        // 为滑块设置监听器
        if (seekBar != null) {
            // A maximum of 100 makes progress a percent, which every /100 and *1000/100 in this
            // class relies on.
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // 设置滑块的最大值
            seekBar.setMax(100);
        }

        seekBar.requestFocus();
    }

    /**
     * Used by both full-screen buttons. When ActivityGuard.shouldExit is true, the button leaves
     * the screen instead of changing orientation.
     */
    public View.OnClickListener fullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            g_2.l("BackPlayVlcActivity", "imgFullScreenListener");
            if (ActivityGuard.shouldExit()) {
                exitActivity();
            } else {
                toggleFullScreen();
            }
        }
    };

    /**
     * Flips the stored dashboard preference, then applies it to the views.
     */
    public View.OnClickListener gpsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            g_2.l("BackPlayVlcActivity", "imgGpsToogleListener");
            boolean show = !CameraUtils.isGpsViewShown(getApplicationContext());

            CameraUtils.setGpsViewShown(getApplicationContext(), show);
            updateGpsView();
        }
    };

    /**
     * Shows the dashboard according to the stored preference and sets both toggle icons to match.
     * Without a dashboard it only logs.
     */
    public void updateGpsView() {
        if (dashboardView != null) {
            g_2.l("BackPlayVlcActivity", "gpsview1 dashboardView!=null");
            boolean show = CameraUtils.isGpsViewShown(getApplicationContext());
            dashboardView.setVisibility(show ? View.VISIBLE : View.GONE);

            if (gpsToggleButton != null) {
                gpsToggleButton.setImageResource(show ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
            if (gpsToggleLandButton != null) {
                gpsToggleLandButton.setImageResource(!show ? R.drawable.toggle_gpsview_off : R.drawable.toggle_gpsview_on);
            }

        } else {
            g_2.n("BackPlayVlcActivity", "gpsview1 dashboardView == null");
        }
    }

    /**
     * Switches between portrait and landscape full screen by requesting an orientation and
     * changing window flags, and posts the matching VLC scaling 100 ms later. On one device model
     * the map view is hidden while in full screen and shown again on leaving it.
     */
    public void toggleFullScreen() {

        if (isFullScreen) {
            isFullScreen = false;
            // 获取buildNumber
            String buildNumber = Build.MODEL;

            if (buildNumber.equals("22081212C")) {

                MapManager.getInstance().setMapViewHidden(false);
            }
            playbackHandler.sendEmptyMessageDelayed(MSG_SET_SCALE_ORIG, 100);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 从竖屏切换到横屏时自动隐藏系统bar
        else {
            isFullScreen = true;
            // 获取buildNumber
            String buildNumber = Build.MODEL;

            if (buildNumber.equals("22081212C")) {

                MapManager.getInstance().setMapViewHidden(true);
            }
            playbackHandler.sendEmptyMessageDelayed(MSG_SET_SCALE_LARGE, 100);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        g_2.l("BackPlayVlcActivity", "删除 onActivityResult");
        // 判断是否下载成功
        if (resultCode == 54) {
            // Result code 54 marks a download whatever the extras hold; finishWithResult later
            // hands the flag back to the caller.
            isDownloaded = true;
        }

        if (intent == null) {
            g_2.n("BackPlayVlcActivity", "删除文件失败 data == null ");
            return;
        }

        Bundle data = intent.getExtras();
        if (data == null) {
            g_2.n("BackPlayVlcActivity", "删除文件失败 MarsBuddle == null ");
            return;
        }
        int type = data.getInt("dlgType");
        androidx.activity.NumberedStrings.logWithNumber("删除文件 nDlgType ", type, "BackPlayVlcActivity");
        // Dispatches on the dlgType of the returned extras; other types are ignored.
        switch (type) {
            case 9: {
                // Type 9 reports a save as successful when Utility.fileIndexes is not empty.
                ArrayList<Integer> listArrayListID = Utility.fileIndexes;
                g_2.l("112233", "listArrayListID " + listArrayListID.size());
                if (listArrayListID.size() > 0) {
                    AppSettings.showToastRes(this, R.string.save_file_success);
                } else {
                    AppSettings.showToastRes(this, R.string.copy_finish_failed);
                }

            }

            break;
            case 4: {
                // Type 4 is the outcome of a remote delete; on success refreshHandler drops the
                // item from the list.
                boolean bDeleteSuccess = data.getBoolean("bDeleteSuccess");
                if (bDeleteSuccess) {
                    Message msg = refreshHandler.obtainMessage();
                    refreshHandler.sendMessage(msg);
                } else {
                    AppSettings.showToastRes(this, R.string.delete_finish_failed);
                }
            }

            break;
            case 3: {
                // 确认删除
                boolean oprateType = data.getBoolean("oprateType", false);
                // Type 3 is the delete confirmation; only a true oprateType goes on to
                // deleteHandler.
                g_2.l("BackPlayVlcActivity", "删除文件 processDeleteConfirm");
                if (oprateType) {
                    Message msg = deleteHandler.obtainMessage();
                    deleteHandler.sendMessage(msg);
                }
            }

            break;
            case 6: {
                // 文件下载
                boolean isDownload = data.getBoolean("bDownloadSuccess");
                g_2.l("BackPlayVlcActivity", "文件下载返回 " + isDownload);

                // Type 6 follows a download: playback restarts from 0 so that startPlayback can
                // pick up a local copy, and a heartbeat is sent.
                stopPlayer();
                startPlayback(0);
                HeartbeatManager.getInstance().sendHeartbeat(null);
            }

            break;
            case 8: {

                // Type 8 with a true oprateType runs shareDeleteHandler.
                boolean msgAvail = data.getBoolean("oprateType", false);
                if (msgAvail) {
                    Message msg = shareDeleteHandler.obtainMessage();
                    shareDeleteHandler.sendMessage(msg);
                }
            }

            break;
        }
    }

    /**
     * Deletes the current item's local file, or its transcoded copy, when one exists, and then
     * refreshes the list. Otherwise it asks deleteManager to delete the item on the camera, whose
     * outcome returns as dlgType 4.
     */
    public Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String localPath = fileItems.get(playingIndex).getFileLocalPath();
            String transcodePath = fileItems.get(playingIndex).getTranscodePath();

            String path = "";
            if (StringsAndFiles.fileExists(localPath)) {
                path = localPath;
            } else if (StringsAndFiles.fileExists(transcodePath)) {
                path = transcodePath;
            } else {
                path = localPath;
            }

            File file = new File(path);

            // Creating transcodeQueue here is what lets refreshHandler run afterwards.
            if (transcodeQueue == null) {
                transcodeQueue = new ArrayList<String>();
                if (transcodeQueue == null) {
                    g_2.n("BackPlayVlcActivity", " 删除文件失败 strFileList == null " + path);
                    return;
                }
            }

            if (file.exists()) {
                boolean result = file.delete();

                if (!result) {
                    g_2.n("BackPlayVlcActivity", file.getAbsolutePath() + " 删除文件失败");
                } else {
                    g_2.l("BackPlayVlcActivity", file.getAbsolutePath() + " 删除文件成功");
                    // The list is refreshed only when the local delete succeeded.
                    refreshHandler.sendEmptyMessage(0);
                }
            } else {
                // 如果sd不存在对应文件----则需要删除网络文件
                ArrayList<FileItem> miAllFileInfo = new ArrayList();
                miAllFileInfo.add(fileItems.get(playingIndex));
                deleteManager.deleteFiles(miAllFileInfo, null, BackPlayVlcActivity.this);
            }
        }
    };

    /**
     * Treats the HTTP path as a file: if it exists it is deleted and the list refreshed; otherwise
     * the item is handed to copyManager.copyFiles.
     */
    public Handler shareDeleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String httpPath = fileItems.get(playingIndex).getFileHttpPath();

            File file = new File(httpPath);
            if (transcodeQueue == null) {
                transcodeQueue = new ArrayList<String>();
                if (transcodeQueue == null) {
                    return;
                }
            }

            if (file.exists()) {
                boolean deleteResult = file.delete();

                if (!deleteResult) {
                    g_2.l("BackPlayVlcActivity", file.getAbsolutePath() + " delete failed");
                }
                // The refresh happens even when the delete failed.
                refreshHandler.sendEmptyMessage(0);
            } else {
                ArrayList<FileItem> miAllFileInfo = new ArrayList<FileItem>();

                miAllFileInfo.add(fileItems.get(playingIndex));
                copyManager.copyFiles(miAllFileInfo, null, BackPlayVlcActivity.this);
            }
        }
    };
    /**
     * Removes the current item from both lists and plays the neighbour, or finishes when none is
     * left. Stepping back one and then moving next keeps the position: deleting index 2 of 5 plays
     * the new index 2. Deleting the last item stops the next move, so isLoop replays the new last
     * item; deleting index 0 moves from -1 to 0.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (transcodeQueue == null) {
                return;
            }

            g_2.l("BackPlayVlcActivity", playUris.get(playingIndex));
            transcodeQueue.add(fileItems.get(playingIndex).getFileHttpPath());
            playUris.remove(playingIndex);
            fileItems.remove(playingIndex);
            if (playUris.size() < 1) {
                finishWithResult();
            } else {
                playingIndex--;
                switchItem(BackPlayVlcActivity.this, R.id.next, true);
            }
            AppSettings.showToastRes(BackPlayVlcActivity.this, R.string.delete_finish2);
        }
    };

    /**
     * Starts the download flow for the current item with the current SSID, but only while the
     * player is not playing, and then closes the menu.
     */
    public static void shareIfPaused(BackPlayVlcActivity activity) {
        if (activity.videoLayout != null && !activity.mediaPlayer.isPlaying()) {
            ArrayList<FileItem> items = new ArrayList<FileItem>();
            items.add(activity.fileItems.get(activity.playingIndex));
            activity.shareManager.prepareDownload(items, activity.wifiThumbnailPaths.currentSsid(), activity);
            activity.menuPopup.dismiss();
        }
    }

    /**
     * Passes the map's state to the bundle that onCreate later hands to mapCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.mapSaveState(outState);
        }
    }

    /**
     * isDestroyed stops further dialog work. Handler messages are removed before the player is
     * released, so that no queued play step touches a released player. The player is released
     * before the LibVLC instance it was built on.
     */
    @Override
    public void onDestroy() {
        Log.d("BackPlayVlcActivity", "onDestroy");
        isDestroyed = true;
        if (mMapView != null) {
            mMapView.mapDestroy();
        }
        MapManager.getInstance().release();
        MapManager.getInstance().setOnMapReadyCallback(null);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // 清理Handler
        playbackHandler.removeCallbacksAndMessages(null);

        // 释放资源
        mediaPlayer.release();
        libVlc.release();
        super.onDestroy();
    }

    /**
     * Back is always consumed here and sent to exitActivity; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            g_2.l("BackPlayVlcActivity", "23453542 界面监听onKeyDown 退出");
            FileLogger.log("BackPlayVlcActivity", "VLC播放页面按了系统返回");
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resizes the video for the new orientation, then binds the views and listeners again, because
     * the landscape and portrait bars are different views. The top spacer shows only in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("BackPlayVlcActivity", "onConfigurationChanged()");

        super.onConfigurationChanged(newConfig);
        resizeSurfaceView3(newConfig); // 直接传递新配置
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindViews();
                bindListeners();
                updateTitle();
                // videoTotalTime is in seconds, so it is multiplied by 1000 before formatting, for
                // example 125 to "02:05".
                totalTimeView.setText(formatTime((int) videoTotalTime * 1000));
                currentTimeView.setText(displayTitle);
                if (topSpace != null) {
                    topSpace.setVisibility((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? View.VISIBLE : View.GONE);
                }

            }
        });
    }

}
