/*
 * Plays a list of camera recordings in an IjkVideoView, either local files or HTTP paths served by
 * the camera, with a floating media controller, a popup file menu and, on GPS-capable devices, a
 * map and dashboard that follow the playback. onCreate takes the shared list of selected FileItems
 * and builds playUrls from it. It then sets up the views, the map and the controller, and starts
 * playCurrentVideo at the index passed in the intent. MessageHandler runs all delayed UI work on
 * the main thread: showing and hiding the overlay, showing the loading spinner, and loading the
 * GPS track once the map reports ready. progressRunnable polls the player each second to detect
 * stalls. switchItem, the delete and download handlers and onActivityResult move playingIndex and
 * always restart playback through stopPlayback followed by playCurrentVideo.
 */
package com.taldeza.dv.activitys.backplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.StringsAndFiles;
import androidx.activity.ProtocolAndWifiStrings;
import androidx.appcompat.widget.WifiThumbnailPaths;
import androidx.fragment.app.SettingItemsAndLog;

import com.amap.api.col._3sl.FileInfoLauncher;
import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.debug.LiveActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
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

import app.activity.BaseActivity;
import ui.mediacontroller.FloatingMediaController;
import app.dialog.ProcessDialog;
import app.activate.FileDownloadHelper;
import deletion.DeleteHelper;
import guard.ActivityGuard;
import device.HeartbeatManager;
import logging.FileLogger;
import map.MapManager;
import mapinterface.MapReadyCallback;
import permission.PermissionUtils;
import app.backplay.listener.ActivityCallback;
import app.backplay.listener.ActivityHolder;
import app.backplay.listener.BackClickListener;
import app.backplay.listener.ControlClickListener;
import app.backplay.listener.DashboardToggleListener;
import app.backplay.listener.DownloadGpsRunnable;
import app.backplay.listener.SeekBarListener;
import app.backplay.listener.ToolbarClickListener;
import app.backplay.listener.ViewClickListener;
import receiver.WifiStateReceiver;
import settings.AppSettings;
import sync.SyncMessage;
import storage.Styleables;
import time.TimeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The fields are public, and the static helpers switchItem, downloadCurrentFile and
 * controlProgress take the activity as a parameter and work directly on its state rather than
 * through instance methods.
 */
public class BackPlayIjkActivity extends BaseActivity {
    private static final String LOG_TAG = "BackPlayIjkActivity";

    /**
     * Start index used when the intent carries no "start" extra, and the fallback when that extra
     * is at or past the end of fileItems.
     */
    private static final int INITIAL_INDEX = 0;
    /**
     * playCurrentVideo builds a small-stream address by replacing the HTTP_HOST prefix of a remote
     * URL with this value. For example, HTTP_HOST + "/clip.ts" becomes RTSP_HOST + "/clip.ts".
     */
    private static final String RTSP_HOST = "rtsp://192.168.169.1:554";
    /**
     * Must match the prefix of the camera's HTTP paths exactly, because the RTSP rewrite uses a
     * plain string replace of this text.
     */
    private static final String HTTP_HOST = "http://192.168.169.1";

    /**
     * Message codes for MessageHandler. MSG_REFRESH_PROGRESS reposts itself every 500 ms for as
     * long as the activity is alive and progressEnabled is true.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_SHOW_OVERLAY = 2;
    private static final int MSG_HIDE_OVERLAY = 3;
    /**
     * Handled by downloadCurrentFile, which only acts while the video is not playing.
     */
    private static final int MSG_DOWNLOAD = 6;
    /**
     * Carries a Boolean in msg.obj, which is always set by controlProgress. The handler unboxes it
     * directly.
     */
    private static final int MSG_PROGRESS_CONTROL = 7;
    /**
     * Posted from the map's onMapReady callback in setupMap, with a delay of 0 or 1000 ms
     * depending on the map type.
     */
    private static final int MSG_GPS_LOAD_INFO = 16;
    /**
     * Rebuilds the map from scratch: the old instance is released and its callback cleared before
     * setupMap runs again.
     */
    private static final int MSG_GPS_DEV_RETRY = 18;

    /**
     * Both storage permissions must be granted before the save button in the popup menu will copy
     * a file.
     */
    public String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    public RelativeLayout backLayout = null;
    public ImageView imgFullScreenPort = null;
    public RelativeLayout relTitlePort;
    public RelativeLayout relTitleLand;
    public RelativeLayout layoutOverlay = null;
    public TextView titleText = null;
    public ImageView ibPreviewMenu;

    public Space topSpace;

    public PopupWindow popupWindow;

    public Handler downloadHandler;
    public Handler deleteHandler;
    public WifiThumbnailPaths wifiThumbnailPaths;

    /**
     * Chooses between the GPS layout and the plain layout in onCreate; the map and dashboard views
     * exist only in the GPS layout.
     */
    public boolean isGpsDevice = false;
    /**
     * Decided from the starting item alone (an empty HTTP path means local). It then governs how
     * every entry of playUrls is built, which menu buttons appear, and whether the RTSP small
     * stream may be used.
     */
    public boolean isLocalFile = false;
    /**
     * Set when a child activity returns result code 54, and reported back to the caller as the
     * "isDownload" extra by finishWithResult.
     */
    public boolean resultOk = false;
    public final DeleteHelper fileManager = new DeleteHelper();
    public final FileDownloadHelper fileDownloader = new FileDownloadHelper();
    public final Styleables fileSaver = new Styleables();
    /**
     * Collects the URL of every item removed through deleteHandler. It is created lazily on first
     * use.
     */
    public ArrayList<String> deletedFiles = null;

    public DashboardView dashboardView;
    public MyMapView mapView;
    public ImageView gpsViewToggle;

    /**
     * Refreshed by updateScreenSize before each resize, because the width and height swap when the
     * device rotates.
     */
    public int screenWidth;
    public int screenHeight;
    public float density;
    /**
     * Last portrait video height computed from the real video size. It is reused when the player
     * does not yet report its dimensions.
     */
    public int videoHeight = 0;
    /**
     * Set to 1 in portrait and 2 in landscape by resizeSurfaceView2. exitActivity, the fullscreen
     * toggle and the overlay auto-hide all branch on it.
     */
    public int screenOrientation = 1;

    public ProcessDialog loadingDialog;
    public View loadingView;
    public TextView loadingText;

    public IjkVideoView videoView;
    /**
     * playingIndex indexes both this list and fileItems. deleteHandler removes entries from both
     * lists at the same index.
     */
    public ArrayList<String> playUrls = null;
    /**
     * Assigned the Utility.selectedFiles list object itself, so removals made by deleteHandler
     * also change that shared list.
     */
    public ArrayList<FileItem> fileItems = null;
    public FloatingMediaController mediaController;

    public int playingIndex = 0;
    /**
     * isDestroyed and isPaused make showLoadingDialog do nothing, so no dialog is shown on an
     * activity that is stopping or already gone.
     */
    public boolean isDestroyed = false;
    public boolean isPaused = false;
    /**
     * Cleared each time a new item starts playing. While false, the MSG_REFRESH_PROGRESS loop
     * stops rescheduling itself, and MSG_PROGRESS_CONTROL does not seek the map.
     */
    public boolean progressEnabled = true;
    public TableLayout hudView;

    public LinearLayout downloadButton;
    public LinearLayout shareButton;
    public LinearLayout deleteButton;
    public LinearLayout fileInfoButton;
    public LinearLayout transcodeButton;
    public LinearLayout clipShareButton;
    public LinearLayout saveButton;
    public ProgressBar progressBar;
    /**
     * Lets MSG_SHOW_OVERLAY and MSG_HIDE_OVERLAY act only on a real change, so repeated messages
     * do nothing.
     */
    public boolean overlayVisible = true;

    /**
     * Both receivers are created and registered in onStart and unregistered and set to null in
     * onStop. The share button may release wifiReceiver earlier, which is why each release checks
     * for null.
     */
    public WifiStateReceiver wifiReceiver;
    public DeviceMessageReceiver deviceReceiver;

    /**
     * Player choice from the "player" intent extra, which defaults to 2. It is passed to the
     * controller and saved to preferences, and with value 2 a playback error restarts the load
     * instead of reporting it.
     */
    public int playerType;
    /**
     * GPS points read from the current item's local GPS file. The map seeks to the time of the
     * first point when playback starts.
     */
    public List<DevGpsBean> gpsList = null;
    // 加载中时暂停了地图
    public boolean pausedForLoading = false;
    // the seek bar thumb is being dragged
    public boolean gpsAutoStart = false;
    /**
     * Created with the activity, so delayed messages and progressRunnable run on the main thread.
     * onDestroy clears everything it has queued.
     */
    public MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Last observed playback position in whole seconds. progressRunnable compares against it to
     * tell whether playback is advancing, and playCurrentVideo resets it to 0 for each new load.
     */
    public int lastPlayPosition = 0;
    // when playCurrentVideo last began a load; back is ignored for 10 s after it while waiting
    public long loadStartTime;

    /**
     * Static, and holds the activity only through a WeakReference, so messages still waiting in
     * the queue do not keep a finished activity in memory.
     */
    public static final class MessageHandler extends android.os.Handler {
        /** Weak reference to the outer activity **/
        public WeakReference<BackPlayIjkActivity> activityRef = null;

        public MessageHandler(BackPlayIjkActivity activity) {
            super();
            activityRef = new WeakReference<BackPlayIjkActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Once the activity has been collected, the message is dropped without touching any
            // views.
            final BackPlayIjkActivity activity = activityRef.get();
            if (activity == null) {
                Log.d(LOG_TAG, "WeakReference Outer Activity is NULL");
                return;
            }

            switch (msg.what) {
                // Each pass schedules the next one 500 ms later. The loop ends the first time the
                // activity is destroyed or progressEnabled is false, and only a fresh send of this
                // message starts it again.
                case MSG_REFRESH_PROGRESS: {
                    Log.d(LOG_TAG, "isDestory=" + activity.isDestroyed + " bSeeking=" + false);
                    if (!activity.isDestroyed && activity.progressEnabled) {
                        g_2.l(LOG_TAG, "acmecam_fun refreshProgress() ");
                        activity.messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500);
                    }
                }
                    break;

                case MSG_HIDE_OVERLAY:
                    Log.d(LOG_TAG, "MSG_HIDE_OVERLAY");
                    if (activity.overlayVisible) {
                        activity.overlayVisible = false;
                        activity.layoutOverlay.setVisibility(View.GONE);
                        if (activity.topSpace != null) {
                            activity.topSpace.setVisibility(View.GONE);
                        }
                    }
                    break;

                case MSG_SHOW_OVERLAY:
                    Log.d(LOG_TAG, "MSG_SHOW_OVERLAY");
                    if (!activity.overlayVisible) {
                        activity.overlayVisible = true;
                        activity.layoutOverlay.setVisibility(View.VISIBLE);
                        if (activity.topSpace != null) {
                            activity.topSpace.setVisibility(View.VISIBLE);
                        }
                        // Any pending hide is cancelled first. In landscape (screenOrientation
                        // other than 1) a new hide is then scheduled 8 s later, while in portrait
                        // the overlay stays until hidden explicitly.
                        this.removeMessages(MSG_HIDE_OVERLAY);
                        if (activity.screenOrientation != 1) {
                            this.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
                        }
                    }
                    break;

                case MSG_PROGRESS_CONTROL:
                    g_2.l(LOG_TAG, "776655 progressChange MSG_PROGRESS_CONTROL " + ((boolean) msg.obj));
                    boolean progressState = (boolean) msg.obj;
                    // A player that is not playing hides the loading dialog, and with at least two
                    // GPS points the map is restarted from the first point. A player that is
                    // playing pauses the map and shows or hides the spinner according to msg.obj.
                    if (!activity.videoView.isPlaying()) {
                        g_2.l(LOG_TAG, "776655 progressChange 加载中 隐藏");
                        activity.showLoadingDialog(false);
                        // 加载中 视频未播放 地图设置进度
                        if (activity.gpsList != null && activity.gpsList.size() >= 2) {
                            if (activity.progressEnabled) {
                                // The offset is zero, so the seek target is exactly the timestamp
                                // of the first GPS point.
                                long temp = 0;
                                long l = activity.gpsList.get(0).getTime() + temp;
                                g_2.l(LOG_TAG, "MapManager1 setProgressVisibility() seekTo " + TimeUtil.formatTime(l, null));
                                MapManager.getInstance().seekTo(l);
                                MapManager.getInstance().play();
                            }
                        }
                    } else {
                        if (activity.progressBar != null) {
                            MapManager.getInstance().pause();
                            // Records that the map was paused because of buffering rather than by
                            // the user.
                            activity.pausedForLoading = true;
                            activity.progressBar.setVisibility(progressState ? View.VISIBLE : View.GONE);
                        }
                        androidx.activity.LogLines.appendAndLog(new StringBuilder("776655 progressChange 加载中 "), progressState ? "显示" : "隐藏", LOG_TAG);
                    }
                    break;
                case MSG_DOWNLOAD:
                    downloadCurrentFile(activity);
                    break;
                case MSG_GPS_LOAD_INFO:
                    g_2.l(LOG_TAG, "GPS onMapReady");
                    // The track is loaded only when the current item has a non-empty local GPS
                    // path, that file exists, and the layout has a mapView. Each failing check
                    // leaves the map empty.
                    if (TextUtils.isEmpty(activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath())) {
                        g_2.l(LOG_TAG, "GPS 本地路径为空");
                    } else {
                        File file = new File(activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath());
                        if (file.exists()) {
                            if (activity.mapView != null) {
                                activity.gpsList = Utility.cameraDevice.getStreamProtocol().getGpsList(activity.getApplicationContext(), file.getAbsolutePath());
                                // GPS 信息多于两条才展示轨迹并播放
                                if (activity.gpsList != null && activity.gpsList.size() > 2) {
                                    Log.d(LOG_TAG, "gps123 从GPS文件中获取 " + activity.gpsList.size() + " GPS文件 " + file.getAbsolutePath());
                                    MapManager.getInstance().addPolyline(activity.gpsList);
                                    MapManager.getInstance().seekTo(activity.gpsList.get(0).getTime());
                                    MapManager.getInstance().play();
                                } else g_2.n(LOG_TAG, "gps123 未从GPS文件中获取GPS信息 " + file.getAbsolutePath());
                            }
                        } else g_2.l(LOG_TAG, "gps123 本地文件不存在 " + activity.fileItems.get(activity.playingIndex).getVideoGpsLocalPath());
                    }
                    break;
                case MSG_GPS_DEV_RETRY:
                    // Release must come before setupMap, because setupMap installs a new callback
                    // and calls init on the same MapManager instance.
                    MapManager.getInstance().release();
                    MapManager.getInstance().setOnMapReadyCallback(null);
                    activity.setupMap();
                    break;

            }

            // Runs after every code in the switch, including codes it does not list.
            super.handleMessage(msg);
        }
    }

    /**
     * 播放上一个或者下一个
     */
    public static void switchItem(BackPlayIjkActivity activity, int id, boolean isback) {
        // Taps are ignored when there is nothing to play, and also while the buffering spinner is
        // visible, so a second switch cannot start during a load.
        if (activity.playUrls == null || activity.playUrls.size() <= 0) return;
        if (activity.progressBar.getVisibility() == View.VISIBLE) return;

        // prev moves back only above index 0, and next moves forward only below the last index. At
        // either end, a call with isback false returns without changing anything, while a call
        // with isback true replays the current index.
        if (id == R.id.prev && activity.playingIndex > 0) {
            activity.playingIndex--;
            Log.d(LOG_TAG, "Prev");
        } else if (id == R.id.next && activity.playingIndex < activity.playUrls.size() - 1) {
            activity.playingIndex++;
            Log.d(LOG_TAG, "Next");
        } else if (!isback) {
            return;
        }
        activity.refreshTitleBar2();

        g_2.l(LOG_TAG, "acmecam_fun refreshViewStatus");
        // The order matters: the old player is stopped and released before playCurrentVideo
        // creates the new source. The GPS file for the new item is then fetched on a separate
        // thread.
        activity.progressEnabled = false;
        activity.stopPlayback();
        activity.playCurrentVideo();
        new Thread(new DownloadGpsRunnable(activity)).start();
    }

    /**
     * 未在播放时下载当前文件
     */
    public static void downloadCurrentFile(BackPlayIjkActivity activity) {
        // Runs only while the player is not playing. The download button calls stopPlayback just
        // before this, so the check passes in that path.
        if (activity.videoView != null && !activity.videoView.isPlaying()) {
            ArrayList<FileItem> array = new ArrayList<>();
            array.add(activity.fileItems.get(activity.playingIndex));
            // The download list holds only the current item, and the SSID of the current Wi-Fi
            // connection is passed along with it.
            activity.fileDownloader.prepareDownload(array, activity.wifiThumbnailPaths.currentSsid(), activity);
            activity.popupWindow.dismiss();
        }
    }

    /**
     * Returns result code 33 with "isDownload" (resultOk) and "pos" (the final playingIndex), so
     * the caller can see whether anything was downloaded and where the user stopped.
     */
    public final void finishWithResult() {
        g_2.l(LOG_TAG, "exitAcitivty()");
        // A plain action intent, since the dialog's receiver is registered at run time.
        Intent closeIntent = new Intent("action.cancel.download");
        sendBroadcast(closeIntent);
        Intent i = new Intent();
        i.putExtra("isDownload", resultOk);
        i.putExtra("pos", playingIndex);
        setResult(33, i);
        finish();
    }

    public final void findOverlayViews(View parentView) {
        // The back button and title text are looked up inside the given title bar, which is the
        // portrait one or the landscape one. The menu button is looked up in the whole activity.
        backLayout = (RelativeLayout) parentView.findViewById(R.id.backLayout);
        titleText = (TextView) parentView.findViewById(R.id.title_content);
        ibPreviewMenu = (ImageView) findViewById(R.id.ibPreviewMenu);
    }

    /**
     * Does nothing on devices without GPS support. The ready callback is installed before init, so
     * a map that becomes ready during init still triggers the GPS track load.
     */
    public final void setupMap() {
        g_2.l(LOG_TAG, "setOnMapReadyCallback1");
        if (!CameraUtils.isGpsSupported(this)) return;
        MapManager.getInstance().setOnMapReadyCallback(new MapReadyCallback() {
            @Override
            public void onMapReady() {
                // A map type of 3 delays the GPS load by 1000 ms after the map reports ready; any
                // other type loads it at once.
                long l = CameraUtils.getMapType(BackPlayIjkActivity.this.getApplicationContext()).intValue() != 3 ? 0 : 1000;
                messageHandler.sendEmptyMessageDelayed(MSG_GPS_LOAD_INFO, l);
            }
        });

        int mapType = CameraUtils.getMapType(getApplicationContext());
        MapManager.getInstance().init(mapView, dashboardView, this, mapType, 1, 2);
    }

    /**
     * Reads the stored dashboard preference and applies it to both the dashboard visibility and
     * the toggle icon. Without a dashboard view, nothing changes.
     */
    public final void refreshGpsView() {
        if (dashboardView != null) {
            g_2.l(LOG_TAG, "gpsview1 dashboardView!=null");
            // Dashboard
            boolean isGpsViewVisible = CameraUtils.isGpsViewVisible(getApplicationContext());
            dashboardView.setVisibility(isGpsViewVisible ? View.VISIBLE : View.GONE);

            if (gpsViewToggle != null) {
                gpsViewToggle.setImageResource(isGpsViewVisible ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
            }
            if (gpsViewToggle != null) {
                gpsViewToggle.setImageResource(!isGpsViewVisible ? R.drawable.toggle_gpsview_off : R.drawable.toggle_gpsview_on);
            }
        } else g_2.n(LOG_TAG, "gpsview1 dashboardView == null");

    }

    /**
     * The dialog is created once and reused for the life of the activity. Cancelling it finishes
     * the activity, and its back key goes through exitActivity, whose return value tells the
     * dialog whether the key was consumed.
     */
    public final void showLoadingDialog(boolean show) {
        if (!this.isDestroyed && !this.isPaused) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProcessDialog(this);
                this.loadingDialog.setContentView(this.loadingView);
                this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        BackPlayIjkActivity.this.finishWithResult();
                    }
                });
                this.loadingDialog.listener = new ProcessDialog.KeyListener() {
                    @Override
                    public boolean onKey(int keyCode) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return BackPlayIjkActivity.this.exitActivity();
                        }
                        return false;
                    }
                };
            }

            if (show) {
                if (!this.loadingDialog.isShowing()) {
                    this.loadingDialog.setCanceledOnTouchOutside(false);
                    // The push_waiting text is set on every show, because exitActivity compares
                    // against this exact string to decide whether a load is still in progress.
                    this.loadingText.setText(R.string.push_waiting);
                    this.loadingDialog.show();
                }
            } else {
                if (this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Three outcomes. While the loading dialog shows push_waiting and the load began less than 10
     * s ago, back is ignored (false). Otherwise, in landscape without an ActivityGuard block, the
     * screen rotates to portrait (true). In any other case the activity finishes (false). For
     * example, back pressed 4000 ms after loadStartTime is ignored, while at 12000 ms it rotates
     * or exits.
     */
    public final boolean exitActivity() {
        g_2.l(LOG_TAG, "exitActivity 0");
        long now = System.currentTimeMillis();
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && this.loadingText.getText().toString().equals(this.getString(R.string.push_waiting)) && now - loadStartTime < 10000) {
            g_2.l(LOG_TAG, "exitActivity 1");
            return false;
        } else {
            if (this.screenOrientation == 2 && !ActivityGuard.isBlocked()) {
                this.setRequestedOrientation(1);
                g_2.l(LOG_TAG, "exitActivity 2");
                return true;
            } else {
                g_2.l(LOG_TAG, "exitActivity 3");
                finishWithResult();
                return false;
            }
        }
    }

    /**
     * Flips the stored dashboard preference and then lets refreshGpsView apply the new value.
     */
    public View.OnClickListener gpsToggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            boolean isVisible = !CameraUtils.isGpsViewVisible(getApplicationContext());
            CameraUtils.setGpsViewVisible(getApplicationContext(), isVisible);
            refreshGpsView();
        }
    };
    /**
     * Behaves like back while ActivityGuard is blocked. Otherwise it requests the opposite of the
     * orientation recorded in screenOrientation.
     */
    public View.OnClickListener fullScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ActivityGuard.isBlocked()) {
                BackPlayIjkActivity.this.exitActivity();
            } else {
                if (BackPlayIjkActivity.this.screenOrientation == 1) {
                    BackPlayIjkActivity.this.setRequestedOrientation(0);
                } else {
                    BackPlayIjkActivity.this.setRequestedOrientation(1);
                }
            }
        }
    };

    /**
     * initViews must run before setCallbacks2, because the listeners are attached to the views it
     * finds. mapView and dashboardView are assigned only further down, so the first initViews and
     * refreshGpsView calls see them as null and the later refreshGpsView call is the one that
     * applies.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int player;
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

        // 去掉 TitleBar
        requestWindowFeature(1);

        isGpsDevice = CameraUtils.isGpsSupported(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(isGpsDevice ? R.layout.gps_dmc_video_control : R.layout.dmc_video_control);
        initViews();
        setCallbacks2();
        updateScreenSize();
        refreshGpsView();

        // Runs when a download dialog reports success. If the current URL names an existing file,
        // that file is deleted and deleteHandler removes the entry; otherwise the current item is
        // passed to fileManager.deleteFiles.
        downloadHandler = new Handler() {
            public void handleMessage(Message msg) {
                String url = playUrls.get(playingIndex);
                File file = new File(url);
                if (deletedFiles == null) {
                    deletedFiles = new ArrayList<>();
                    if (deletedFiles == null) return;
                }

                if (file.exists()) {
                    boolean b = file.delete();
                    if (!b) g_2.l(LOG_TAG, file.getAbsolutePath() + " delete failed");
                    deleteHandler.sendEmptyMessage(0);

                } else {
                    ArrayList<FileItem> array = new ArrayList<>();
                    array.add(fileItems.get(playingIndex));
                    fileManager.deleteFiles(array, null, BackPlayIjkActivity.this);
                }
            }
        };

        // Removes the current entry from both lists. Playback ends once nothing is left; otherwise
        // the index is moved back one and switchItem is called with next and isback true. Deleting
        // index 1 of 5 therefore plays the item that followed it, now at index 1. Deleting index 0
        // gives -1 and then 0. Deleting the last of 3 (index 2) gives index 1, where next cannot
        // advance, so isback replays the new last item.
        deleteHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (deletedFiles == null) deletedFiles = new ArrayList<>();
                g_2.l(LOG_TAG, playUrls.get(playingIndex));
                deletedFiles.add(playUrls.get(playingIndex));
                playUrls.remove(playingIndex);
                fileItems.remove(playingIndex);
                if (playUrls.size() < 1) {
                    finishWithResult();
                } else {
                    playingIndex--;
                    switchItem(BackPlayIjkActivity.this, R.id.next, true);
                }
                AppSettings.showToast(BackPlayIjkActivity.this, R.string.delete_finish2);
            }
        };
        // Supplies the current SSID to downloadCurrentFile.
        wifiThumbnailPaths = new WifiThumbnailPaths(this);

        Intent intent = getIntent();
        if (intent != null) {
            fileItems = Utility.selectedFiles;
            playUrls = new ArrayList<>();
            // Only an index at or past the end of fileItems is reset to INITIAL_INDEX.
            playingIndex = intent.getIntExtra("start", INITIAL_INDEX);
            player = intent.getIntExtra("player", 2);
            this.playerType = player;
            if (playingIndex >= fileItems.size()) playingIndex = INITIAL_INDEX;

            // The global flag is kept in step with isLocalFile so that other code sees whether the
            // camera is being streamed from.
            isLocalFile = TextUtils.isEmpty(fileItems.get(playingIndex).getFileHttpPath());
            isDestroyed = false;

            if (!isLocalFile) DashCamApp.isRemotePlayback = true;
            else DashCamApp.isRemotePlayback = false;
        } else finishWithResult();

        // In local mode an item contributes its local path, or else its transcode path. It is left
        // out when neither passes fileExists, so playUrls may hold fewer entries than fileItems. Remote
        // items always contribute their HTTP path.
        if (fileItems != null) for (FileItem fileItem : fileItems) {
            String url;
            if (isLocalFile) {
                url = fileItem.getFileLocalPath();
                String transcodeUrl = fileItem.getTranscodePath();
                if (StringsAndFiles.fileExists(url)) playUrls.add(url);
                else if (StringsAndFiles.fileExists(transcodeUrl)) playUrls.add(transcodeUrl);
            } else {
                url = fileItem.getFileHttpPath();
                playUrls.add(url);
            }
        }
        if (playUrls == null) {
            finishWithResult();
            return;
        }

        // 初始化地图视图
        mapView = (MyMapView) findViewById(R.id.mapView);
        dashboardView = (DashboardView) findViewById(R.id.dashboardView);

        refreshGpsView();
        if (mapView == null) g_2.l(LOG_TAG, "mMapView == null R.id.mapView");
        else {
            // The ready callback is installed before the map view is created from the saved state.
            setupMap();
            mapView.mapCreate(savedInstanceState);
        }

        // 创建播放控制器
        if (mediaController == null) {
            mediaController = new FloatingMediaController(this);
            mediaController.setCurrentPlayer(this.playerType);
            mediaController.setOnBackListener(new BackClickListener(this));
            mediaController.setOnGpsViewListener(new DashboardToggleListener(this));
            ViewClickListener viewClickListener = new ViewClickListener(this);
            ControlClickListener controlClickListener = new ControlClickListener(this);
            mediaController.prevClickListener = viewClickListener;
            mediaController.nextClickListener = controlClickListener;
            mediaController.nextPrevVisible = true;
            if (mediaController.rootView != null) {
                mediaController.installPrevNextListeners();
                if (mediaController.prevButton != null) mediaController.prevButton.setVisibility(View.VISIBLE);
                if (mediaController.nextButton != null) mediaController.nextButton.setVisibility(View.VISIBLE);
            }
            mediaController.setOnFullScreenListener(fullScreenListener);
            mediaController.setOnControlShowHideChange(new ActivityHolder(this));
            mediaController.setOnRePlayListener(new ToolbarClickListener(this));
            mediaController.setOnSeekBarChangeListener(new SeekBarListener(this));
            mediaController.setOnPlayListener(new ActivityCallback(this));

            // Loads the native player libraries and starts native profiling; stopPlayback calls
            // the matching profileEnd.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");

            // Saves the chosen player under pref_key_player. commit writes synchronously, so the
            // value is on disk before playback starts.
            Context c = this.getApplicationContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
            player = playerType;
            String p = c.getString(R.string.pref_key_player);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt(p, player);
            editor.commit();
        }
        playCurrentVideo();
        g_2.l(LOG_TAG, "acmecam_fun refreshViewStatus");
        // Cleared after the first playCurrentVideo, as switchItem does for each later item.
        progressEnabled = false;
        refreshTitleBar2();

        resizeSurfaceView2(null);

        // In landscape the overlay hides itself 8 s after start, the same delay used by
        // MSG_SHOW_OVERLAY.
        if (screenOrientation == 2) {
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000);
        }

        // The first poll runs 1 s after creation and then repeats every second until onDestroy
        // clears the handler.
        messageHandler.postDelayed(progressRunnable, 1000);

    }

    /**
     * Each tick that sees the whole-second position change hides the spinner and calls
     * controlProgress(true), which replaces the pending 3 s show. While playback advances every
     * second, that show never fires. After 3 s without a change it fires and shows the spinner,
     * provided the player still reports playing.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                int currentPosition = videoView.getCurrentPosition() / 1000;
                int maxPosition = videoView.getDuration() / 1000;
                NumberLogLines.appendNumberAndLog(androidx.activity.LogLines.builderOfTextAndNumbers("776655 progressChange currentPos ", currentPosition, " maxPos ", maxPosition, " lastPos "), lastPlayPosition, LOG_TAG);
                if (lastPlayPosition != currentPosition) {
                    g_2.l(LOG_TAG, "776655 隐藏，3秒后显示.");
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    controlProgress(BackPlayIjkActivity.this, true);
                    lastPlayPosition = currentPosition;
                }
                // At the end (for example 95 of 95 s) the spinner is hidden, and every queued
                // MSG_PROGRESS_CONTROL is removed so the 3 s show cannot appear after the end. A
                // duration of 0 never counts as the end.
                if (currentPosition == maxPosition && maxPosition > 0) {
                    g_2.l(LOG_TAG, "776655 progressChange currentPos 播放结束，隐藏加载中");
                    controlProgress(BackPlayIjkActivity.this, false);
                    messageHandler.removeMessages(MSG_PROGRESS_CONTROL);
                }
            }
            messageHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Pending control messages are removed first, so only the latest request stays queued. Hiding
     * is sent at once, while showing waits 3000 ms so that a short stall does not flash the
     * spinner.
     */
    public static void controlProgress(BackPlayIjkActivity activity, boolean isVisible) {
        activity.messageHandler.removeMessages(MSG_PROGRESS_CONTROL);
        Message msg = new Message();
        msg.what = MSG_PROGRESS_CONTROL;
        msg.obj = isVisible;
        if (isVisible) g_2.l(LOG_TAG, "progressChange controlProgressDelayed()3 " + true);
        else {
            activity.messageHandler.sendMessage(msg);
            g_2.l(LOG_TAG, "progressChange controlProgressDelayed() " + false + " ");
            return;
        }

        activity.messageHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Each call restarts the 10 s back-key grace period in exitActivity and resets stall
     * detection. The loading dialog then stays up until onPrepared or onError.
     */
    public final void playCurrentVideo() {
        loadStartTime = System.currentTimeMillis();
        lastPlayPosition = 0;
        showLoadingDialog(true);
        androidx.activity.LogLines.appendAndLog(new StringBuilder("mAllURIs.get(playingIndex) "), playUrls.get(playingIndex), LOG_TAG);
        videoView.setMediaController(mediaController);
        videoView.setHudView(hudView);
        String method = playUrls.get(playingIndex);
        // A FileItem reporting exists() plays from its local path, or else its transcode path,
        // even when playUrls holds the HTTP path.
        if (fileItems.get(playingIndex).exists()) {
            String local = fileItems.get(playingIndex).getFileLocalPath();
            String transcodePath = fileItems.get(playingIndex).getTranscodePath();

            // 文件路径优先
            if (StringsAndFiles.fileExists(local)) method = local;
            else if (StringsAndFiles.fileExists(transcodePath)) method = transcodePath;
        }
        // An empty path returns before any source is set, and the loading dialog shown above stays
        // up.
        if (TextUtils.isEmpty(method)) return;
        // The small stream is used only when this preference is 2, which is also its default.
        int previewStreamIndex = (Integer) CameraUtils.getPreference(this, "debug_item_small_frame", 2);

        // 非本地文件且设备支持时使用 rtsp 小码流
        if (!isLocalFile && ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "eeasytechDvr") && Styleables.isSupportedDevice(Utility.cameraDevice.deviceAttr) && previewStreamIndex == 2) {
            // 优先用小码流
            if (!fileItems.get(playingIndex).exists()) {
                // Applies only to remote items that do not exist locally: the HTTP_HOST prefix is
                // swapped for RTSP_HOST and the rest of the path is kept.
                String url = RTSP_HOST + method.replace(HTTP_HOST, "");
                videoView.setVideoPath(url);
                g_2.l(LOG_TAG, "小码流地址:" + url);
            } else videoView.setVideoPath(method);
        } else videoView.setVideoPath(method);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                g_2.l(LOG_TAG, "776655 progressChange 播放结束");
                System.currentTimeMillis();
                controlProgress(BackPlayIjkActivity.this, true);
                showLoadingDialog(false);
                messageHandler.removeMessages(MSG_PROGRESS_CONTROL);
                // When the auto-pause setting is on, the first frame is prepared but playback
                // waits for the user.
                if (CameraUtils.isAutoPauseEnabled(getApplicationContext())) mediaController.pausePlayback();

                MapManager.getInstance().pause();
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                FileLogger.log(LOG_TAG, "弹了 unknow 对话框 当前时长 " + 0);
                // With player type 2, every error starts the same source loading again and reports
                // the error as handled.
                if (playerType == 2) {
                    playCurrentVideo();
                    return true;
                }

                // For other players the spinner is hidden, error code 6 is recorded in
                // preferences, and false is returned, leaving further handling to the player.
                controlProgress(BackPlayIjkActivity.this, false);
                CameraUtils.setPlayerError(getApplicationContext(), 6);
                return false;
            }
        });

        videoView.start();

    }

    /**
     * Called from onCreate and again on every configuration change. The title views and a
     * brand-new popup with new buttons are looked up each time, so setCallbacks2 must run
     * afterwards to attach listeners to them.
     */
    public final void initViews() {
        topSpace = (Space) findViewById(R.id.topSpace);
        layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
        relTitlePort = (RelativeLayout) findViewById(R.id.relTitle_port);
        relTitleLand = (RelativeLayout) findViewById(R.id.relTitle_land);
        imgFullScreenPort = (ImageView) findViewById(R.id.imgFullScreenPort);
        progressBar = (ProgressBar) findViewById(R.id.pbConnecting);

        // Dashboard
        gpsViewToggle = (ImageView) findViewById(R.id.gpsViewToggle);
        if (gpsViewToggle != null) {

            if (CameraUtils.isGpsSupported(this)) {
                gpsViewToggle.setVisibility(View.VISIBLE);
            } else gpsViewToggle.setVisibility(View.GONE);
            gpsViewToggle.setOnClickListener(gpsToggleListener);
        }

        View popupView = View.inflate(getApplicationContext(), R.layout.menu_file, null);
        downloadButton = (LinearLayout) popupView.findViewById(R.id.ibdownload);
        shareButton = (LinearLayout) popupView.findViewById(R.id.ibshare);
        deleteButton = (LinearLayout) popupView.findViewById(R.id.ibdelete);
        fileInfoButton = (LinearLayout) popupView.findViewById(R.id.ibfileInfo);
        transcodeButton = (LinearLayout) popupView.findViewById(R.id.ibTranscode);
        clipShareButton = (LinearLayout) popupView.findViewById(R.id.ibClipShare);
        saveButton = (LinearLayout) popupView.findViewById(R.id.ibSave);
        // The popup sizes itself to its content (-2 in both dimensions) and takes focus.
        popupWindow = new PopupWindow(popupView, -2, -2, true);
        ColorDrawable cd = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cd);

        // 横屏状态
        Configuration conf = getResources().getConfiguration(); // 获取设置的配置信息

        // On the first call from onCreate the controller does not exist yet, so only later calls
        // pass the orientation to it.
        if (mediaController != null) mediaController.setOrientation(conf.orientation);

        boolean isLand = false;
        // 横屏
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relTitlePort.setVisibility(View.GONE);
            relTitleLand.setVisibility(View.VISIBLE);
            findOverlayViews(relTitleLand);
            imgFullScreenPort.setVisibility(View.GONE);
            isLand = true;

        } else {
            relTitlePort.setVisibility(View.VISIBLE);
            relTitleLand.setVisibility(View.GONE);
            findOverlayViews(relTitlePort);
            imgFullScreenPort.setVisibility(View.VISIBLE);

        }
        // The map and the dashboard toggle are shown only in portrait on GPS-capable devices. One
        // specific Build.MODEL additionally hides the map view through MapManager in landscape.
        boolean isGpsSupported = CameraUtils.isGpsSupported(getApplicationContext());
        if (mapView != null) {
            g_2.l(LOG_TAG, "gps模式 隐藏/显示 地图 View " + (isGpsSupported && !isLand));
            mapView.setVisibility(isGpsSupported && !isLand ? View.VISIBLE : View.GONE);
        }
        if (gpsViewToggle != null)
            gpsViewToggle.setVisibility(isGpsSupported && !isLand ? View.VISIBLE : View.GONE);
        if (dashboardView != null) dashboardView.setLandscape(isLand);
        if (Build.MODEL.equals("22081212C"))
            MapManager.getInstance().setMapViewHidden(isLand);
        hudView = (TableLayout) findViewById(R.id.hud_view);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);

        // Loading
        loadingView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dmc_control_loading_dialog, null, true);
        loadingText = (TextView) loadingView.findViewById(R.id.txtDialog);

    }

    /**
     * Pausing, releasing and clearing the surface happen in this order before any new source is
     * set. Callers are switchItem, the download button and onStop.
     */
    public final void stopPlayback() {
        g_2.l(LOG_TAG, "acmecam_fun stopMessageHandler");
        videoView.pause();
        videoView.release(true);
        videoView.clearSurface();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Reads the current metrics of the default display, so the values follow the present
     * orientation.
     */
    public final void updateScreenSize() {
        g_2.l(LOG_TAG, "acmecam_fun updateScreenWidthHeight() ");
        DisplayMetrics dm = new DisplayMetrics();
        Display dis = this.getWindowManager().getDefaultDisplay();
        dis.getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.density = dm.density;
    }

    /**
     * Attaches listeners to the views that initViews has just found, so it is called again after
     * every rotation.
     */
    public final void setCallbacks2() {
        g_2.l(LOG_TAG, "acmecam_fun setCallbacks() ");

        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                g_2.l(LOG_TAG, "ivBack.setOnClickListener");
                exitActivity();
            }
        });

        this.imgFullScreenPort.setOnClickListener(fullScreenListener);

        this.ibPreviewMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMenu();
            }
        });

        this.transcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 转码 其它功能
                popupWindow.dismiss();
            }
        });

        // When SsidUtils.isFileReady returns true, the file is first converted to an mp4 under the
        // app files dir. For example, clip01.ts maps to files/<app
        // name>/videoEdit/HimDvr/clip01.mp4. If that output does not yet pass fileExists, FFmpeg runs
        // and the clip editor opens from onEnd; otherwise the existing output opens directly.
        this.clipShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // In the transcode branch the editor is opened from onEnd, and the early return
                // below prevents it from also opening here.
                String path = playUrls.get(playingIndex);
                boolean isFileNeedTranscode = SsidUtils.isFileReady(getApplicationContext(), path);
                if (isFileNeedTranscode) {
                    // 获取文件路径
                    String localPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator +
                            getString(R.string.aigz_app_name) + File.separator +
                            "videoEdit" + File.separator +
                            "HimDvr" + File.separator + FileUtils.getFileNameWithoutExtension(playUrls.get(playingIndex)) + ".mp4";
                    path = localPath;
                    final String r_path = path;
                    // 文件不存在
                    if (!StringsAndFiles.fileExists(path)) {
                        // 开始转码
                        showLoadingDialog(true);
                        FFmpegCmd.execute(FFmpegUtil.transformVideo(playUrls.get(playingIndex), path), new OnHandleListener() {
                            @Override
                            public void onBegin() {
                                g_2.l(LOG_TAG, "转码 onBegin ");
                            }

                            @Override
                            public void onProgress(int progress, int progressTime) {
                                g_2.l(LOG_TAG, "转码 onProgress() " + progress + " duration " + progressTime);
                                // Dialog updates from the FFmpeg callbacks go through
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadingDialog(true);
                                    }
                                });
                            }

                            @Override
                            public void onMsg(String msg) {
                                SettingItemsAndLog.logConcat("转码 msg ", msg, LOG_TAG);
                            }

                            @Override
                            public void onEnd(int resultCode, String resultMsg) {
                                g_2.l(LOG_TAG, "转码 onEnd() " + resultCode + " resultMsg " + resultMsg);
                                // On failure the partly written output is deleted, so the next tap
                                // transcodes again instead of opening an incomplete file.
                                if (resultCode != 0) {
                                    File file = new File(r_path);
                                    if (file.exists()) file.delete();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoadingDialog(false);
                                        }
                                    });
                                } else runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadingDialog(false);
                                        popupWindow.dismiss();
                                        Intent i = new Intent();
                                        i.setClass(BackPlayIjkActivity.this, VideoClipsActivity.class);
                                        i.putExtra("video_path", r_path);
                                        startActivity(i);
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                popupWindow.dismiss();
                Intent i = new Intent();
                i.setClass(BackPlayIjkActivity.this, VideoClipsActivity.class);
                i.putExtra("video_path", path);

                startActivity(i);
            }
        });

        this.fileInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
                FileInfoLauncher.showFileInfo(BackPlayIjkActivity.this, playUrls.get(playingIndex));
            }
        });

        // The confirmation returns through onActivityResult with dlgType 4, and deleteHandler
        // removes the entry on success.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
                fileManager.confirmDelete(BackPlayIjkActivity.this);
            }
        });

        this.fileInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupWindow.dismiss();
                FileInfoLauncher.showFileInfo(BackPlayIjkActivity.this, playUrls.get(playingIndex));
            }
        });

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // An item already held locally only shows its path. Otherwise playback is stopped
                // first, so that downloadCurrentFile's not-playing check passes.
                if (fileItems.get(playingIndex).exists()) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.downloaded) + " " + fileItems.get(playingIndex).getFileLocalPath());
                } else {
                    stopPlayback();
                    downloadCurrentFile(BackPlayIjkActivity.this);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs both storage permissions. If the external copy already passes fileExists,
                // its location is shown instead.
                if (!checkPermissions(permissions)) {
                    AppSettings.showToast(getApplicationContext(), getString(R.string.missing_permission));
                } else {
                    String curentFilepath = fileItems.get(playingIndex).getFileLocalPath();
                    String path = FileUtils.toExternalPath(getApplicationContext(), curentFilepath);
                    if (StringsAndFiles.fileExists(path)) {
                        path = String.format(getString(R.string.file_saved), path);
                        AppSettings.showToast(getApplicationContext(), path);
                    } else {
                        // The index list holds 0, the position of the current item within the
                        // single-item list fis. The outcome returns to onActivityResult with
                        // dlgType 9.
                        ArrayList<Integer> saveList = new ArrayList<Integer>();
                        saveList.add(0);
                        ArrayList<FileItem> fis = new ArrayList<FileItem>();
                        fis.add(fileItems.get(playingIndex));
                        fileSaver.saveFiles(fis, saveList, BackPlayIjkActivity.this);
                    }

                }

            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The Wi-Fi receiver is released and unregistered before sharing and then set to
                // null, so onStop skips it.
                if (wifiReceiver != null) {
                    wifiReceiver.release();
                    BackPlayIjkActivity.this.unregisterReceiver(wifiReceiver);
                    wifiReceiver = null;
                }

                ArrayList<String> uris = new ArrayList<String>();
                uris.add(playUrls.get(playingIndex));
                ShareAndMessageHelper.shareFiles(BackPlayIjkActivity.this, uris);
                popupWindow.dismiss();
            }

        });
    }

    /**
     * Transcode and share are always hidden. For local files, save appears only on SDK 28 or
     * lower, and download and clip are hidden. For remote files, save, clip, file info and delete
     * are hidden. Buttons not handled here keep whatever visibility they already had.
     */
    public final void showMenu() {

        g_2.l(LOG_TAG, "acmecam_fun showMenu()");

        transcodeButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        if (isLocalFile) {
            // Android 9 及以下显示保存按钮
            boolean isLegalVersion;
            final int THIS_VERSION = 28;
            int sdk = Build.VERSION.SDK_INT; //sdk 版本
            isLegalVersion = sdk <= THIS_VERSION;
            if (isLegalVersion) saveButton.setVisibility(View.VISIBLE);
            else saveButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            clipShareButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
            clipShareButton.setVisibility(View.GONE);
            fileInfoButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

        while (popupWindow.getWidth() == 0) {
            g_2.l(LOG_TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // The menu is pulled 60 dp to the left and 10 dp up from the menu button. At density 3
        // that is -180 px and -30 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = 60 * dm.density;
        float height = -10 * dm.density;
        popupWindow.showAsDropDown(this.ibPreviewMenu, -(int) width, (int) height);

    }

    /**
     * Landscape fills the whole screen. Portrait uses the full width and a height that keeps the
     * video's aspect ratio. For example, a 1080 px wide screen with a 1280x720 video gives
     * 1080*720/1280 = 607. Before the player knows the size, the cached height is used, or 16:9
     * when nothing is cached (again 607 for 1080 px).
     */
    public final void resizeSurfaceView2(Configuration newConfig) {
        g_2.l(LOG_TAG, "acmecam_fun resizeSurfaceView()");
        updateScreenSize();
        if (newConfig == null) newConfig = this.getResources().getConfiguration();
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenOrientation = 2;
            layoutParams.width = this.screenWidth;
            layoutParams.height = this.screenHeight;
            videoView.setLayoutParams(layoutParams);
            g_2.l("viewsize", "screenHeight " + this.screenHeight + " screenWidth " + this.screenWidth);
            g_2.l("viewsize", "横屏，使用屏幕宽高");
        } else {
            this.screenOrientation = 1;
            layoutParams.width = this.screenWidth;
            layoutParams.height = (int) (getResources().getDimension(R.dimen.video_default_height) * this.density);
            int videoHeight = videoView.getmVideoHeight();
            int videoWidth = videoView.getmVideoWidth();
            g_2.l("viewsize", "从播放器获取视频大小，" + "videoHeight " + videoHeight + " videoWidth " + videoWidth);
            if (videoWidth > 0 && videoHeight > 0) {
                layoutParams.height = (int) (this.screenWidth * videoHeight * 1.0f / videoWidth);
                this.videoHeight = layoutParams.height;
                g_2.l("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]", this.screenWidth, this.screenHeight, videoWidth, videoHeight, layoutParams.width, layoutParams.height));
            } else layoutParams.height = this.videoHeight > 0 ? this.videoHeight : (int) (screenWidth * 1080 * 1.0f / 1920);
            videoView.setLayoutParams(layoutParams);

        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The view is resized at once. The view lookups, listener wiring and title refresh are posted
     * through runOnUiThread, and the top spacer is shown only for orientation 1 (portrait).
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged()");
        g_2.l(LOG_TAG, "acmecam_fun onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        resizeSurfaceView2(newConfig);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews();
                setCallbacks2();
                refreshTitleBar2();

                if (topSpace != null) topSpace.setVisibility(newConfig.orientation == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * isDestroyed is set first so that a message already running gives up. The handler is then
     * cleared of all messages and progressRunnable. The map callback is removed, so a late
     * onMapReady cannot post to this activity.
     */
    @Override
    public final void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        this.isDestroyed = true;

        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }

        // 清空所有消息
        messageHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        if (mapView != null) mapView.mapDestroy();
        MapManager.getInstance().release();

        MapManager.getInstance().setOnMapReadyCallback(null);
    }

    /**
     * Back is always reported as consumed, whatever exitActivity decides, so the default back
     * handling does not run for this key.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            g_2.l(LOG_TAG, "23453542 界面监听onKeyDown 退出");
            if (mediaController != null) mediaController.setIsBackListener(false);
            this.exitActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * isPaused stops showLoadingDialog from showing a dialog while the activity is in the
     * background; onResume clears it. The heartbeat busy flag is false while paused and true while
     * visible.
     */
    @Override
    public final void onPause() {
        this.isPaused = true;
        HeartbeatManager.getInstance().setBusy(false);
        super.onPause();
        // 地图暂停
        if (mapView != null) mapView.mapPause();
    }

    @Override
    public final void onResume() {
        Log.d(LOG_TAG, "onResume");
        this.isPaused = false;
        HeartbeatManager.getInstance().setBusy(true);

        super.onResume();
        // 地图
        if (mapView != null) {
            mapView.mapResume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 地图
        if (mapView != null) mapView.mapSaveState(outState);
    }

    /**
     * New receiver instances are registered on every start and unregistered in onStop, so each
     * start and stop pair registers and unregisters exactly once.
     */
    @Override
    public final void onStart() {
        g_2.l(LOG_TAG, "acmecam_fun onStart");
        Log.d(LOG_TAG, "onStart");
        PermissionUtils.requestPermissions(this, null, new String[]{"android.permission.WRITE_SETTINGS"});
        this.wifiReceiver = new WifiStateReceiver(this);
        IntentFilter s = new IntentFilter("android.net.wifi.STATE_CHANGE");
        this.registerReceiver(this.wifiReceiver, s);
        this.deviceReceiver = this.new DeviceMessageReceiver();
        IntentFilter deviceFilter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        this.registerReceiver(this.deviceReceiver, deviceFilter);
        super.onStart();
    }

    /**
     * Playback is released on every stop, which also ends the native profiling started in
     * onCreate.
     */
    @Override
    public final void onStop() {
        Log.d(LOG_TAG, "onStop");
        if (this.wifiReceiver != null) {
            this.wifiReceiver.release();
            this.unregisterReceiver(this.wifiReceiver);
            this.wifiReceiver = null;
        }

        if (this.deviceReceiver != null) {
            this.unregisterReceiver(this.deviceReceiver);
            this.deviceReceiver = null;
        }

        // 停止播放
        this.stopPlayback();
        super.onStop();
    }

    /**
     * Shows the last path segment and the 1-based position. For example, "/a/b/c.mp4" at index 1
     * of 5 shows "c.mp4 (2/5)". A URL without '/' gives index -1 + 1 = 0, so the whole string is
     * shown.
     */
    public final void refreshTitleBar2() {
        g_2.l(LOG_TAG, "acmecam_fun refreshTitleBar() ");
        if (playUrls != null) {
            String url = "";
            String count = String.format(" (%d/%d)", playingIndex + 1, playUrls.size());
            url = playUrls.get(playingIndex);
            int index = url.lastIndexOf('/');
            titleText.setText(url.substring(++index) + count);
            ibPreviewMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the "data" extra into a Message and handles only what == 0. Work-mode switches to
     * PLAYBACK, UVC or USB_STORAGE, power-off and start finish the activity. The remaining events
     * go to the switch below.
     */
    public final class DeviceMessageReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Message msg = ShareAndMessageHelper.parseCameraMessage(intent.getStringExtra("data"));
            if (msg == null) return;
            if (msg.what != 0) return;
            else {
                SyncMessage stateMessage = (SyncMessage) msg.obj;
                if ("STATEMNG_SWITCH_WORKMODE".equals(stateMessage.event) && "PLAYBACK".equals(stateMessage.mode)) {
                    BackPlayIjkActivity.this.finishWithResult();
                } else if ("STATEMNG_SWITCH_WORKMODE".equals(stateMessage.event) && "UVC".equals(stateMessage.mode)) {
                    BackPlayIjkActivity.this.finishWithResult();
                } else if ("STATEMNG_SWITCH_WORKMODE".equals(stateMessage.event) && "USB_STORAGE".equals(stateMessage.mode)) {
                    BackPlayIjkActivity.this.finishWithResult();
                } else if ("STATEMNG_POWEROFF".equals(stateMessage.event)) {
                    BackPlayIjkActivity.this.finishWithResult();
                } else if ("STATEMNG_START".equals(stateMessage.event)) {
                    BackPlayIjkActivity.this.finishWithResult();
                } else {
                    // Listed storage events and handled motion events fall through to launch the
                    // preview screen. Unknown events break out of label40 and skip the launch.
                    label40:
                    {
                        switch (stateMessage.event) {
                            case "STATEMNG_EMR_BEGIN":
                                BackPlayIjkActivity.this.finishWithResult();
                                break;
                            case "STORAGEMNG_FS_EXCEPTION":
                            case "STORAGEMNG_DEV_UNPLUGED":
                            case "STORAGEMNG_DEV_ERROR":
                            case "STORAGEMNG_MOUNT_FAILED":
                            case "STORAGEMNG_FS_CHECK_FAILED":
                                break;
                            case "MD_MOTIONSTATE_CHANGE":
                                // A motion state other than "1" returns without finishing and
                                // without launching anything.
                                if (!"1".equals(stateMessage.data)) return;
                                BackPlayIjkActivity.this.finishWithResult();
                                break;
                            default:
                                break label40;
                        }

                        Intent i;
                        // Work mode 3 opens LiveActivity; any other mode opens PreviewActivity.
                        if (CameraUtils.getWorkMode(BackPlayIjkActivity.this.getApplicationContext()).intValue() != 3) {
                            i = new Intent(BackPlayIjkActivity.this, PreviewActivity.class);
                        } else {
                            i = new Intent(BackPlayIjkActivity.this, LiveActivity.class);
                        }

                        i.addFlags(67108864);
                        BackPlayIjkActivity.this.startActivity(i);
                        return;
                    }
                }

            }
        }
    }

    /**
     * Result code 54 marks a download and restarts the current item. The "dlgType" extra then
     * selects the follow-up. An intent without extras, or a dlgType outside 3, 4 and 9 (getInt
     * gives 0 when the key is absent), does nothing more.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        g_2.l(LOG_TAG, "onActivityResult " + resultCode + " " + requestCode);
        if (resultCode == 54) {
            this.resultOk = true;
            this.playCurrentVideo();
        }

        if (data == null) {
            return;
        }

        Bundle bd = data.getExtras();
        if (bd == null) {
            return;
        }

        int dlgType = bd.getInt("dlgType");
        switch (dlgType) {
            case 4:
                boolean bDeleteSuccess = bd.getBoolean("bDeleteSuccess");
                if (!bDeleteSuccess) {
                    AppSettings.showToast(this, R.string.delete_finish_failed);
                } else {
                    Message msg = deleteHandler.obtainMessage();
                    this.deleteHandler.sendMessage(msg);
                }
                break;
            case 3:
                // A download counts as successful only when "oprateType" is true, and only then
                // does downloadHandler run.
                boolean bDownloadSuc = bd.getBoolean("oprateType", false);
                if (bDownloadSuc) {
                    Message msg = downloadHandler.obtainMessage();
                    this.downloadHandler.sendMessage(msg);
                }
                break;
            case 9:
                // The save toast appears only while Utility.fileIndexes holds at least one entry.
                if (Utility.fileIndexes.size() > 0) {
                    AppSettings.showToast(this, R.string.save_file_success);
                }
                break;
        }
    }
}
