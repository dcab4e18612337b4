package com.taldeza.dv.activitys.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.activity.ProtocolAndWifiStrings;
import androidx.fragment.app.SettingItemsAndLog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.amap.api.col._3sl.NumberLogLines;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.aboutdevice.FirmwareUpgradeEeasytechActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.ui.Cicle;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import adapter.TestItemDecoration;
import adapter.TestListAdapter;
import app.activity.PermissionActivity;
import app.camera.CameraDevice;
import selftest.check.HttpCheckList;
import selftest.check.SimpleCheckList;
import guard.ActivityGuard;
import common.CommandResult;
import common.CommandResult2;
import dialog.ConfirmDialog;
import app.factorytest.EnterTestModeTask;
import app.factorytest.ExitTestModeTask;
import app.factorytest.TestController;
import app.test.handlers.ActivityFinishCallback;
import app.test.handlers.AudioToggleTask;
import app.test.handlers.BackClickListener;
import app.test.handlers.CompletionListener;
import app.test.handlers.FirmwareUpgradeListener;
import app.test.handlers.FormatClickListener;
import app.test.handlers.ItemProvider;
import app.test.handlers.ListCallback;
import app.test.handlers.MapContentListener;
import app.test.handlers.OpenDebugAndFinishListener;
import app.test.handlers.OpenDebugListener;
import app.test.handlers.PreviewBackListener;
import app.test.handlers.RtcAttrTask;
import app.test.handlers.RtcCheckJsonTask;
import app.test.handlers.RtcCheckTask;
import app.test.handlers.RtcTestClickListener;
import app.test.handlers.BeepCheckTask;
import device.HeartbeatManager;
import logging.FileLogger;
import map.MapManager;
import sync.SyncMessage;
import prefs.PreferenceUtil;
import f4.PlaybackHelper;
import settings.AppSettings;
import app.task.TaskRunnable;
import items.TimeRecord;
import util.DateUtil;
import app.wifi2.WifiConnectManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TestActivity extends PermissionActivity {

    public static final int ZERO_ID = 0;
    /**
     * Tag passed to every log call in this class, and also the name handed to
     * ActivityGuard.isOnTop when deciding whether GPS frames should reach the map.
     */
    private static final String CLASS_NAME = "PreviewActivity";

    /**
     * startIjkPlayer3 returns at once while this holds any value, so a non-null playUrl also
     * disables the restarts from the message 3 watchdog and from the decoder switch.
     */
    public String playUrl = null;

    /**
     * Measured lazily on first need, by adjustLayoutForOrientation in portrait or by
     * bindLayoutViews in landscape, and then reused for the life of the activity, across rotations
     * too.
     */
    public DisplayMetrics displayMetrics;
    public RelativeLayout layoutFragLand = null;
    public RelativeLayout layoutFragPort = null;
    public LinearLayout layoutInfoBar;          // 信息栏
    public RelativeLayout layoutCommandBar;     // 命令栏
    public RelativeLayout layoutEmrRecording = null;    // 录像提示信息
    /**
     * The three video containers always get the same size from adjustLayoutForOrientation; only
     * this one is bound from the activity root in onCreate, while the frag and bottom containers
     * come from the orientation-specific layout in bindLayoutViews.
     */
    public FrameLayout videoViewLayout;     // 视频区
    public FrameLayout videoViewLayoutFrag;     // 视频区
    public FrameLayout videoViewLayoutBottom;     // 视频区
    /**
     * Covers the video area while no frame has arrived: onResume shows it when the player is not
     * playing, and messages 3 and 60 hide it again.
     */
    public View blackView;

    /**
     * Either info layout may be missing from the bound orientation layout, so every use is
     * null-checked.
     */
    public RelativeLayout sdInfoLayout = null;
    public RelativeLayout emmcInfoLayout = null;

    /**
     * Besides labelling the recording state, its visibility acts as the recording flag in
     * exitPreview: when it is not visible, exitPreview starts ExitPreviewRunnable before leaving.
     */
    public TextView tvRec;

    public TextView tvStorageAvailable;  // 内存提示
    public ProgressBar sdStoragePb;   // 存储空间占用百分比提示信息

    public TextView sensorNumText;
    public TextView sensorIdText;

    public TextView emmcTvStorageAvailable;  // 内存提示
    public ProgressBar emmcStoragePb;   // 存储空间占用百分比提示信息

    public ImageView ivBatteryCapacity;
    public ImageView ivWifiSignal;       // WIFI信号
    public ImageView ivSettings;         // 设置
    public ImageView ivBrowseFile;       // 回放按钮
    public ImageView ivCommand;          // 拍照按钮
    public View imgCameraToggle;         // 摄像头切换图标
    public View imgCameraToggleLand;     // 摄像头切换图标
    public TextView textToggleCamera;    // 摄像头切换按钮上的Text
    public TextView testText3;
    /**
     * Visible together with textEmrRecording showing the waiting string means an operation is
     * already in progress; the browse, settings, photo and upgrade handlers all return early in
     * that state so one request runs at a time.
     */
    public ProgressBar progressBar;      // 加载进度条
    public TextView textEmrRecording;    // 加载提示
    public TextView tvPrompt;
    public ImageView videoIcon;          // 录像图标
    public AlphaAnimation blinkAnimation;
    public ImageView lockIcon;           // 加锁图标
    public WifiManager wifiManager;
    public SocketReceiver socketReceiver;
    public Cicle redDot;

    /**
     * Incremented on every onResume and carried across recreation through the "testCount" key in
     * onSaveInstanceState and onRestoreInstanceState.
     */
    public int testCount = 0;

    public boolean pendingRestart = false;
    /**
     * Makes the emergency-recording prompt in showEmrPrompt appear once per emergency; it is set
     * there and cleared only when STATEMNG_EMR_END succeeds.
     */
    public boolean emrRecording = false;
    /**
     * Both set at once by showWaitingMessage even though the overlay appears only after its delay;
     * message 40 clears showingWaiting but leaves waitingMessage as it was, and
     * isConnectingBlocked reads both.
     */
    public boolean showingWaiting = false;
    public String waitingMessage = null;
    public int fullScreenCount = 0;
    /**
     * Holds a Configuration orientation constant, so 1 is ORIENTATION_PORTRAIT; it is changed only
     * by adjustLayoutForOrientation and read by touch, back-key and auto-hide logic.
     */
    public int screenOrientation = 1;

    /**
     * Created with the activity, so its looper is the main thread; handleMessage reaches the
     * activity through a weak reference and gives up if that has been cleared.
     */
    public final MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Dedicated looper for photo commands: posts to workHandler run one after another, so rapid
     * photo taps queue instead of overlapping. onDestroy quits the thread.
     */
    public HandlerThread handlerThread;
    public Handler workHandler;

    /**
     * soundIds maps a sound key to the sample id returned by SoundPool.load; the photo handler
     * looks up "camera_click" there.
     */
    public SoundPool soundPool;
    public HashMap soundIds = null;

    /**
     * Set by exitPreview when the user leaves during connection; message 29 checks it under the
     * activity lock and finishes the activity instead of continuing the sync.
     */
    public boolean exiting = false;
    /**
     * Cleared in onPause; message 29 only logs and skips when it is false.
     */
    public boolean registered = false;
    public ConfirmDialog speechDialog;
    public ConfirmDialog upgradeDialog;
    /**
     * Message 3 shows the speech-activation dialog when this is 1 and immediately sets it to -2,
     * so the dialog appears at most once for that state.
     */
    public int speechState = -1;
    public boolean controlsHidden = true;

    public DownloadReceiver downloadReceiver;
    public boolean startupDone = false;

    public boolean reconnectPending = false;
    public int savedCamId = -1;
    public boolean fullScreenSet = false;
    /**
     * True while a stop-recording request for browse or settings is in flight; the browse thread
     * resets it on failure or when emergency recording blocks the stop, and onResume resets it
     * too.
     */
    public boolean stopSent = false;

    public IjkVideoView videoView;
    public TableLayout hudView;
    public PlaybackHelper previewHelper;
    /**
     * Index into the stream protocol's preview list; -1 means the device could not report the
     * current camera. The toggle handler advances it with wraparound, and startIjkPlayer3 and
     * refreshCameraName bound-check it before use.
     */
    public int camId = 0;
    /**
     * Channel passed to buildRtspUrl by message 29 when no RTSP URL has been played yet.
     */
    public String camChannel = "1";
    /**
     * Last RTSP URL handed to the player by startIjkPlayer3; message 29 treats an empty value as
     * "no stream started yet".
     */
    public String rtspUrl = "";

    /**
     * Created once in onCreate so that removeCallbacks can cancel exactly the instance that was
     * posted.
     */
    public FullScreenTask fullScreenTask = null;

    public String syncState = "";
    /**
     * syncEmmcSdInfo forces a fresh eMMC query while this equals "SDPROMPT_FORMAT_ING", so
     * formatting progress is re-read on each pass.
     */
    public String sdPromptState = "";
    /**
     * Holds a string resource id for the current SD prompt, or -1 for none; showStoragePrompt
     * clears the prompt and re-enables the photo button on -1.
     */
    public int sdPromptRes = -1;
    /**
     * Starts true so the first getRtcTime call runs; getRtcTime sets it false before starting its
     * worker, so repeated message 90 ticks do not launch duplicate RTC tasks.
     */
    public boolean rtcTimePending = true;
    public String rtcMessage = null;

    /**
     * Bound only in test mode; outside test mode it stays null, like the other debug views below.
     */
    public TextView rtcStatusText;
    /** Written by SdStatusTask/SdErrorTask; main_test has no view for it, so it stays null. */
    public TextView sdStatusText;
    /** Last value AudioToggleTask read from the device. */
    public boolean audioOn = false;
    /** Player errors counted by ErrorListener. */
    public int errorCount = 0;
    /** Last SD prompt state PromptInfoThread read from the device. */
    public String promptInfo = null;
    /** When the REC indicator was last shown; commands wait 1 s after it. */
    public long lastShowTime = 0L;
    /** Sync-pass state kept across TaskRunnable kind 1 passes. */
    public int syncTimeAttempts = 0;
    public boolean deviceInfoLoaded = false;
    public boolean heartbeatStarted = false;
    public boolean deviceTypeSynced = false;
    public Boolean cameraState = null;
    /**
     * testText2 is bound only in test mode, which is why the STATEMNG_EMR_BEGIN handler checks
     * AppSettings.testMode before writing to it.
     */
    public TextView testText2;
    public LinearLayout rtcTimeLayout;
    public TextView rtcTimeText;
    public Button goDebugButton;
    public Button sendTestCmdButton;
    /**
     * Looked up in onCreate and may be null if the layout lacks a map; every lifecycle forward to
     * it is null-checked.
     */
    public MyMapView mapView;
    public DashboardView dashboardView; //仪表盘
    public RadioGroup decodeRadioGroup;
    public RadioButton softRadio;
    public RadioButton hardRadio;
    public TextView currentCameraText;
    public TextView wifiSpeedText;

    public RecyclerView testRecyclerView;
    public TestListAdapter testAdapter;
    /**
     * Chosen in onCreate by communication type and supplies the same item list to the adapter and
     * to TestController.runTests, so the rows and the test run share objects.
     */
    public ItemProvider itemProvider;

    /**
     * Registered in onResume only after the camera Wi-Fi check passes, and unregistered and nulled
     * in onPause; the null check there covers resumes that returned early.
     */
    public WifiStateReceiver wifiStateReceiver;
    public WifiConnectManager wifiConnectManager = null;

    public long lastTapTime = -1L;

    /**
     * Starts at -1 so the first camera toggle always passes the 1-second debounce.
     */
    public long lastToggleTime = -1L;

    public ImageView imgFullScreen;      // 视频区 全屏按钮
    public ImageView imgFullScreenLand;  // 视频区 全屏按钮

    public ImageView gpsViewToggle;

    /**
     * Two decimal places for the speed label, e.g. 1.5 MB/s renders as "1.50MB/s".
     */
    public DecimalFormat speedFormat = new DecimalFormat("0.00");
    /**
     * Previous received total in KB; -1 marks that no sample has been taken yet, so the first tick
     * reports zero instead of the whole counter.
     */
    public long lastRxKb = -1L;
    /**
     * Created in onStart when the speed display is enabled and cancelled and nulled in onStop,
     * because a cancelled Timer cannot be scheduled again.
     */
    public Timer speedTimer;

    /**
     * 启动 ijkplayer 拉流播放
     * @param enforceRestart 是否先释放播放器
     */
    public static void startIjkPlayer3(TestActivity previewActivity, boolean enforceRestart) {
        // Any non-null playUrl disables this path entirely, including the watchdog restart in
        // message 3 and the restart after a decoder switch.
        if (previewActivity.playUrl != null) return;
        g_2.l(CLASS_NAME, "47456 startIjkPlayer");
        // Releasing first lets a changed decoder setting or a dead connection start fresh; the
        // camera toggle in stream model 0 passes false and only points the existing view at
        // another path.
        if (enforceRestart) {
            FileLogger.logEvent(CLASS_NAME, "释放ijk");
            previewActivity.stopIjkPlayer();
        }

        g_2.l(CLASS_NAME, "startIjkPlayer() " + previewActivity.videoView.isPlaying());
        // Same loading state value onCreate sets; playVideoPath uses 6 instead.
        previewActivity.previewHelper.setLoadingState(4);
        // The overlay is re-posted only when hidden, so an already visible waiting message is not
        // replaced or re-delayed.
        if (previewActivity.progressBar.getVisibility() != View.VISIBLE) {
            previewActivity.showWaitingMessage(previewActivity.getString(R.string.waiting), 0);
        }

        CameraDevice device = Utility.cameraDevice;
        List dataList = device.getStreamProtocol().getPreviewList();
        // Without preview entries there is no URL to play, so the screen is left through
        // exitPreview rather than showing a dead player.
        if (dataList == null || dataList.size() < 1) { // 没拿到rtsp地址先退出
            previewActivity.exitPreview();
            return;
        }
        // -1 comes from a failed getCurrentCameraId in onResume; falling back to 0 keeps the list
        // index valid.
        if (previewActivity.camId == -1) previewActivity.camId = 0;
        // Stream model 0 keeps one RTSP URL per camera, so camId picks the entry; in other models
        // the device switches channels itself through selectChannel and entry 0 always carries the
        // stream. With two entries, model 0 and camId 1 the second URL plays; in model 1 the first
        // URL plays whatever camId is.
        String rtsp = previewActivity.rtspUrl = ((PreviewToggleInfo) (device.getStreamProtocol().getStreamModel() == 0
                ? dataList.get(previewActivity.camId) : dataList.get(0))).getRtsp();
        previewActivity.videoView.setVideoPath(rtsp);
        FileLogger.logInfo(CLASS_NAME, "343465 ijk播放器 开始播放..." + previewActivity.rtspUrl);
        previewActivity.videoView.start();
    }

    /**
     * Posted 5 seconds after the bars appear in landscape; it hides both bars and sets
     * controlsHidden, so the next landscape tap shows them again through toggleControlBar.
     */
    public final class FullScreenTask implements Runnable {

        @Override
        public final void run() {
            g_2.l(CLASS_NAME, "Set FullScreen");

            controlsHidden = true;
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a pool of at most three simultaneous streams routed as music and loads the shutter
     * click under key "camera_click". onCreate calls this; the photo handler calls it again only
     * if the pool is null, and then plays no sound for that tap.
     */
    public final void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();
        soundIds = new HashMap<>();
        soundIds.put("camera_click", soundPool.load(this, R.raw.camera_click, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
                soundIds.size();
            }
        });
    }

    @Override
    public final void startMessageService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), MessageService.class));
        } else {
            getApplicationContext().startService(new Intent(getApplicationContext(), MessageService.class));
        }
    }

    /**
     * Shared by the settings icon and message 110. It refuses while connecting or while a waiting
     * overlay is already up, then arms a 10-second message 40 that hides the overlay even if the
     * device never answers, marks stopSent and hands off to StopRecordingRunnable on a new thread.
     */
    public static void onSettingsClick(TestActivity previewActivity) {
        g_2.l(CLASS_NAME, "ivSettings Click");
        FileLogger.logToFile(CLASS_NAME, "点击了记录仪设置按钮 ", "logUrl.txt");
        FileLogger.logToFile(CLASS_NAME, "点击了记录仪设置按钮", "logAutoRecord.txt");
        // 连接中禁止点击
        if (previewActivity.isConnectingBlocked(true))
            return;

        // A second tap while the waiting overlay shows the waiting text is ignored, so only one
        // stop request is in flight at a time.
        if (previewActivity.progressBar.getVisibility() == View.VISIBLE && previewActivity.textEmrRecording.getText().toString().equals(previewActivity.getString(R.string.waiting)))
            return;

        previewActivity.showWaitingMessage(previewActivity.getString(R.string.waiting), 0);
        // 10秒后无响应则取消进度
        previewActivity.messageHandler.removeMessages(40);
        previewActivity.messageHandler.sendEmptyMessageDelayed(40, 10000L);
        previewActivity.stopSent = true;
        FileLogger.logToFile(CLASS_NAME, "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

        new Thread(new StopRecordingRunnable(previewActivity)).start();
    }

    /**
     * Reached through message 80. HimDvr devices get RtcCheckTask and fvDvr devices
     * RtcCheckJsonTask, each on its own thread; any other protocol starts nothing.
     */
    public static void startDeviceSync(TestActivity previewActivity) {
        final String type = Utility.cameraDevice.getStreamProtocol().getProtocolName();
        switch (type) {
            case "HimDvr":
                new Thread(new RtcCheckTask(previewActivity)).start();
                break;
            case "fvDvr":
                new Thread(new RtcCheckJsonTask(previewActivity)).start();
                break;
        }
    }

    /**
     * Message 90 calls this once a second, but only the first call after rtcTimePending was set
     * does any work. The RTC row is hidden when its text already reads "Not Supported".
     * rtcTimeText and rtcTimeLayout are bound only in test mode.
     */
    public static void getRtcTime(TestActivity previewActivity) {
        g_2.l(CLASS_NAME, "rtc getRtcTime()");
        if (!previewActivity.rtcTimePending) {
            g_2.l(CLASS_NAME, "rtc isGetRtcTime = false");
            return;
        }
        if (previewActivity.rtcTimeText.getText().equals("Not Supported")) {
            g_2.l(CLASS_NAME, "rtc123 隐藏rtc 时间");
            previewActivity.rtcTimeLayout.setVisibility(View.GONE);
            previewActivity.messageHandler.removeMessages(90);
        }
        // Cleared before the worker starts so later ticks return at the check above instead of
        // starting another task while this one is still running.
        previewActivity.rtcTimePending = false;
        // HimDvr runs BeepCheckTask and BelbeFen runs RtcAttrTask; other protocols only have the
        // pending flag cleared.
        final String type = Utility.cameraDevice.getStreamProtocol().getProtocolName();
        switch (type) {
            case "HimDvr":
                new Thread(new BeepCheckTask(previewActivity)).start();
                break;
            case "BelbeFen":
                g_2.l(CLASS_NAME, "获取RTC时间");
                new Thread(new RtcAttrTask(previewActivity)).start();
                break;
        }
    }

    /**
     * Tells the socket layer which port, address and communication type to use for the connected
     * protocol; type starts at 2 so HimDvr keeps that value without assigning it, eeasytechDvr
     * gets 4 and BelbeFen gets 1. Any other protocol falls to -1 and no broadcast is sent.
     * onCreate calls this once and the socket-alert branch calls it again.
     */
    public final void sendCommunicationInit() {
        Intent communicationInit = new Intent("action.communication.init");

        int type = 2;
        String deviceType = Utility.cameraDevice.getStreamProtocol().getProtocolName();
        switch (deviceType) {
            case "HimDvr":
                communicationInit.putExtra("extra_communication_port", 49142);
                communicationInit.putExtra("extra_communication_ip", "");
                break;
            case "eeasytechDvr":
                type = 4;
                communicationInit.putExtra("extra_communication_port", 5000);
                communicationInit.putExtra("extra_communication_ip", "192.168.169.1");
                break;
            case "BelbeFen":
                communicationInit.putExtra("extra_communication_port", 9002);
                communicationInit.putExtra("extra_communication_ip", "192.168.169.1");
                type = 1;
                break;
            default:
                type = -1;
                break;
        }

        if (type != -1) {
            FileLogger.logDebug(CLASS_NAME, "发送广播 ACTION_COMMUNICATION_INIT 初始化 " + type);
            communicationInit.putExtra("extra_communication_type", type);
            sendBroadcast(communicationInit);
        }
    }

    public final class SocketReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // dataType defaults to 1, so an intent without it takes the default branch of the
            // switch below and is parsed as a camera state message.
            String content = intent.getStringExtra("data");
            int dataType = intent.getIntExtra("dataType", 1);

            g_2.l("TestManager", "收到 socket 信息... " + content);
            FileLogger.logToFile(CLASS_NAME, "收到 socket 信息... " + content, "logTest.txt");
            // 开机自检的命令回调
            if (CameraUtils.getCommunicationType(context).intValue() != 3) {
                // A null current item means no test is waiting for input, so events are dropped
                // instead of matched.
                if (TestController.getInstance(null).currentItem != null && content != null) {
                    if (TestController.getInstance(null).currentItem.title.equals("重力感应")) {
                        if (content.contains("GSENSORMNG_COLLISION")) {
                            TestController.getInstance(null).passCurrentItem();
                        }
                    } else if (TestController.getInstance(null).currentItem.title.equals("按键:1")) {
                        // Key 1 passes on a click event naming key0 or on a STATEMNG_TRIGGER
                        // event; key 2 below passes on key1 or on STATEMNG_EMR_BEGIN, so either
                        // the raw key event or the state change it causes is accepted.
                        if (content.contains("GK_EVENT_KEYMNG_CLICK") && content.contains("key0")) {
                            TestController.getInstance(null).passCurrentItem();
                        }
                        if (content.contains("STATEMNG_TRIGGER")) {
                            TestController.getInstance(null).passCurrentItem();
                        }
                    } else if (TestController.getInstance(null).currentItem.title.equals("按键:2")) {
                        if (content.contains("GK_EVENT_KEYMNG_CLICK") && content.contains("key1")) {
                            TestController.getInstance(null).passCurrentItem();
                        }
                        if (content.contains("STATEMNG_EMR_BEGIN")) {
                            TestController.getInstance(null).passCurrentItem();
                        }
                    } else if (TestController.getInstance(null).currentItem.title.equals("ACC")
                            ? content.contains("GK_EVENT_ACCMNG_POWEROFF")
                            : TestController.getInstance(null).currentItem.title.equals("声控") && content.contains("AUDIO")) {
                        // Reached through the conditional above: when the current title is "ACC"
                        // only the ACC power-off event passes, and the voice-control item is not
                        // checked at all; otherwise the "声控" item passes on any content containing
                        // "AUDIO".
                        TestController.getInstance(null).passCurrentItem();
                    }
                }
            } else if (content != null) {
                // The RTC item is checked until it reaches status 3. The first comma-separated
                // field of info.value should wrap a yyyy-MM-dd HH:mm:ss timestamp in parentheses;
                // the regex takes the text between the first "(" and the next ")". Malformed JSON
                // or an unparsable date is swallowed by the catch, leaving the item unchanged.
                TimeRecord timeRecord = TestController.getInstance(null).findItem("RTC");
                if (timeRecord != null && timeRecord.status != 3) {
                    try {
                        JSONObject data = new JSONObject(content);
                        JSONObject info = data.getJSONObject("info");
                        String value = info.getString("value");
                        String[] values = value.split(",");
                        if (values.length > 0) {
                            String rtc = values[0];
                            String dateContent = "";
                            Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
                            Matcher matcher = pattern.matcher(rtc);

                            if (matcher.find()) {
                                dateContent = matcher.group(1);
                            }

                            if (dateContent != null) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date showTime = simpleDateFormat.parse(dateContent);
                                // Status 3 is set only when the device clock is within 10 seconds
                                // of the phone clock in either direction and the parsed time is
                                // not the epoch.
                                if (isTimeWithinTenSeconds(TestActivity.this, showTime.getTime()) && (showTime.getTime() != 0L)) {
                                    timeRecord.status = 3;
                                }
                            }
                        }
                    } catch (JSONException | ParseException ignore) {}
                }

                // Each "NAME(1)" flag marks its item status 3 on its own; a missing flag or an
                // item findItem does not return leaves that item untouched, so this branch never
                // demotes an item. The search strings must match the item titles exactly.
                if (content.contains("TF(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("TF卡");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                if (content.contains("GSENSOR(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("重力感应");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                if (content.contains("KEY1(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("按键:1");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                if (content.contains("KEY2(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("按键:2");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                if (content.contains("ACC(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("ACC");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                if (content.contains("SPEECH(1)")) {
                    timeRecord = TestController.getInstance(null).findItem("声控");
                    if (timeRecord != null) {
                        timeRecord.status = 3;
                    }
                }

                // One redraw after all flags are applied, so the list reflects the whole report at
                // once.
                testAdapter.notifyDataSetChanged();
            }

            // Type 2 carries GPS data, type 4 a socket alert, and anything else, including the
            // default 1, a camera state message.
            switch (dataType) {
                case 2:
                    // GPS frames update the map only while this activity is on top, so a
                    // background instance does not drive MapManager.
                    if (ActivityGuard.isOnTop(TestActivity.this, CLASS_NAME)) {
                        DevGpsBean devGpsBean = Utility.cameraDevice.getStreamProtocol().getGpsInfo(content);
                        MapManager.getInstance().updateLocation(devGpsBean);
                    }
                    break;
                case 4:
                    // 4 is also the BeiDou satellite list (SocketEventHandler); only a socket
                    // alert re-sends the init broadcast with the same port, IP and type as in
                    // onCreate.
                    if (Utility.cameraDevice.getStreamProtocol().isGlonassSatelliteMessage(content)) {
                        break;
                    }
                    ToastUtils.showShort("Socket 连接异常，请重新连接");

                    sendCommunicationInit();
                    break;
                default:
                    // Only results with what 0 carry a SyncMessage; anything else
                    // parseCameraMessage returns is ignored.
                    Message message = ShareAndMessageHelper.parseCameraMessage(content);
                    if (message != null && message.what == 0) {
                        SyncMessage info = (SyncMessage) message.obj;
                        String mode = info.mode;
                        String arg1 = info.arg1;
                        String result = info.result;
                        String eventid = info.eventId;
                        String payload = info.payload;
                        g_2.l(CLASS_NAME, "acmesocket  SyncMsg mode = " + mode + ", arg1 = " + arg1 + ", result = " + result + ", eventid = " + eventid + ", payload = " + payload);

                        // In playback, UVC or USB storage mode, or when powering off, the device
                        // has no live stream, so the screen jumps back to DeviceManagerActivity
                        // with CLEAR_TOP; the return skips all later event handling. Only playback
                        // mode shows a toast first.
                        if ("PLAYBACK".equals(mode) || "STATEMNG_POWEROFF".equals(eventid) || "UVC".equals(mode) || "USB_STORAGE".equals(mode)) {
                            if ("PLAYBACK".equals(mode))
                                AppSettings.showToastRes(TestActivity.this, R.string.playback_mode_no_live_play);
                            Intent deviceIntent = new Intent(TestActivity.this, DeviceManagerActivity.class);
                            deviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(deviceIntent);
                            return;
                        }
                        // workStateName is kept in step with these events because
                        // updateRecordingState and the browse, upgrade and settings paths decide
                        // from it whether the device is recording or in an emergency clip.
                        switch (eventid) {
                            case "STORAGEMNG_DEV_UNPLUGED":
                                Utility.cameraDevice.sdCardInfo = null;
                                break;
                            case "STATEMNG_STOP":
                                if ("SUCCESS".equals(result)) {
                                    Utility.cameraDevice.workStateName = "STATEMNG_STOP";
                                    videoIcon.clearAnimation();
                                    videoIcon.setVisibility(View.GONE);
                                    tvRec.setVisibility(View.GONE);
                                }
                                break;
                            case "STATEMNG_EMR_BEGIN":
                                if ("SUCCESS".equals(result)) {
                                    Utility.cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
                                    lockIcon.setVisibility(View.VISIBLE);
                                    showEmrPrompt(R.string.emr_recording);
                                    if (AppSettings.testMode) {
                                        testText2.setText("Gsensor 检测成功");
                                        testText2.setTextColor(0xff00ff00);
                                    }
                                }
                                break;
                            case "STATEMNG_START":
                                if ("SUCCESS".equals(result)) {
                                    Utility.cameraDevice.workStateName = "STATEMNG_START";
                                    videoIcon.setAnimation(blinkAnimation);
                                    videoIcon.setVisibility(View.VISIBLE);
                                    tvRec.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Any storage failure drops the cached card info so the storage row
                            // redraws from scratch through updateRecordingState.
                            case "STORAGEMNG_FS_CHECK_FAILED":
                            case "STORAGEMNG_MOUNT_FAILED":
                            case "STORAGEMNG_DEV_ERROR":
                            case "STORAGEMNG_FS_EXCEPTION":
                                Utility.cameraDevice.sdCardInfo = null;
                                updateRecordingState();
                                break;
                            case "STATEMNG_SETTING":
                                // The AudioToggleTask reads the changed setting off the main
                                // thread and stores the result in audioOn.
                                new Thread(new AudioToggleTask(TestActivity.this, arg1)).start();
                                break;
                            case "STATEMNG_EMR_END":
                                // Ending the emergency clip returns the device to normal
                                // recording, and resetting emrRecording lets the next
                                // STATEMNG_EMR_BEGIN show its prompt again.
                                if ("SUCCESS".equals(result)) {
                                    Utility.cameraDevice.workStateName = "STATEMNG_START";
                                    videoIcon.setAnimation(blinkAnimation);
                                    videoIcon.setVisibility(View.VISIBLE);
                                    tvRec.setVisibility(View.VISIBLE);

                                    lockIcon.setVisibility(View.INVISIBLE);
                                    emrRecording = false;
                                }
                                break;
                            case "STATEMNG_TRIGGER":
                                // Success or failure of the trigger shows "saved" or "unsaved" for
                                // 2 seconds through showEmrPrompt; only the failure is also
                                // written to the exception log.
                                if ("SUCCESS".equals(result)) {
                                    showEmrPrompt(R.string.saved);
                                } else {
                                    showEmrPrompt(R.string.unsaved);
                                    FileLogger.logToFile(CLASS_NAME, "拍照异常", "logException.txt");
                                }
                                break;
                            default:
                                break;
                        }
                        // Every STORAGE event may carry an SD prompt payload mapped here to a
                        // string resource. SDPROMPT_AVAILABLE maps to -1, which clears the prompt
                        // and re-enables the photo button; an unknown payload leaves sdPromptRes
                        // as it was, so the previous prompt is shown again.
                        if (eventid.startsWith("STORAGE")) {
                            switch (payload) {
                                case "SDPROMPT_FORMAT_ING":
                                    sdPromptRes = R.string.sd_prompt_format_ing;
                                    break;
                                case "SDPROMPT_FORMAT_FAILED":
                                    g_2.l(CLASS_NAME, " 格式化SD卡 R.string.sd_prompt_format_failed");
                                    sdPromptRes = R.string.sd_prompt_format_failed;
                                    break;
                                case "SDPROMPT_ERROR_PLUG":
                                    sdPromptRes = R.string.sd_prompt_error_plug;
                                    break;
                                case "SDPROMPT_PROTOCOL_ERROR":
                                    sdPromptRes = R.string.sd_prompt_protocol_error;
                                    break;
                                case "SDPROMPT_SPEED_LOW":
                                    sdPromptRes = R.string.sd_prompt_speed_low;
                                    break;
                                case "SDPROMPT_DAMAGED_CHANGE":
                                    sdPromptRes = R.string.sd_prompt_damaged_change;
                                    break;
                                case "SDPROMPT_PREPARING":
                                    sdPromptRes = R.string.sd_prompt_preparing;
                                    break;
                                case "SDPROMPT_NEED_FORMAT":
                                    sdPromptRes = R.string.sd_prompt_need_format;
                                    break;
                                case "SDPROMPT_BUTT":
                                    sdPromptRes = R.string.sd_prompt_butt;
                                    break;
                                case "SDPROMPT_AVAILABLE":
                                    sdPromptRes = -1;
                                    break;
                                // Card removal also clears the work state and hides the REC
                                // indicators, and sets total and free space to -1 so the storage
                                // row shows its no-card text; the refresh runs only when card info
                                // existed.
                                case "SDPROMPT_OUT": {
                                    g_2.l(CLASS_NAME, "未插SD卡");
                                    sdPromptRes = R.string.sd_prompt_out;
                                    CameraDevice device = Utility.cameraDevice;
                                    device.workStateName = null;
                                    videoIcon.clearAnimation();
                                    videoIcon.setVisibility(View.INVISIBLE);
                                    tvRec.setVisibility(View.INVISIBLE);
                                    SdInfo sdInfo = device.sdCardInfo;
                                    if (sdInfo != null) {
                                        sdInfo.setSdtotalspace(-1);
                                        device.sdCardInfo.setSdfreespace(-1);
                                        updateEmmcStorageInfo();
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Called for every storage event, including those whose payload
                            // matched nothing.
                            showStoragePrompt(sdPromptRes);
                        }
                    }
                    break;
            }
        }
    }

    // 根据摄像头数量和录像状态刷新界面
    public final void updateRecordingState() {
        // Called from the storage-failure events, message 1 and refreshPreviewUi. A preview list
        // of one entry or fewer means a single camera: switch controls are hidden and the
        // single-sensor label shown; otherwise the controls and the current camera name appear.
        CameraDevice device = Utility.cameraDevice;
        if (device.getStreamProtocol().getPreviewList().size() <= 1) {
            FileLogger.logToFile(CLASS_NAME, "不显示切换图标", "doubleCamera.txt");
            if (imgCameraToggle != null)
                imgCameraToggle.setVisibility(View.GONE);
            if (textToggleCamera != null)
                textToggleCamera.setVisibility(View.GONE);

            // imgCameraToggleLand is looked up in setupClickListeners rather than null-checked
            // here, so this method must not run before setupClickListeners has done so, as in
            // onCreate's order.
            imgCameraToggleLand.setVisibility(View.GONE);

            sensorNumText.setText(getResources().getString(R.string.dan_sensor));
            sensorIdText.setVisibility(View.INVISIBLE);
        } else {
            FileLogger.logToFile(CLASS_NAME, "显示切换图标", "doubleCamera.txt");
            if (imgCameraToggle != null)
                imgCameraToggle.setVisibility(View.VISIBLE);
            if (textToggleCamera != null)
                textToggleCamera.setVisibility(View.VISIBLE);

            if (ActivityGuard.isLandToggleEnabled(getApplicationContext())) {
                imgCameraToggleLand.setVisibility(View.VISIBLE);
            } else {
                imgCameraToggleLand.setVisibility(View.GONE);
            }

            sensorNumText.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdText.setVisibility(View.VISIBLE);
            currentCameraText.setVisibility(View.VISIBLE);
            // The range check covers camId -1 and an index left stale after the preview list
            // shrank.
            if (camId < device.getStreamProtocol().getPreviewList().size() && camId >= 0) {
                String desc = ((PreviewToggleInfo) device.getStreamProtocol().getPreviewList().get(camId)).getDesc();
                currentCameraText.setText(desc);
            }
        }

        androidx.activity.LogLines.appendAndLog(new StringBuilder("更新加锁图标 "), device.workStateName, CLASS_NAME);
        String workStateName = device.workStateName;
        // A null work state, as left by onResume or by SD removal, keeps the icons as they are; an
        // unknown non-null state hides the REC indicators.
        if (workStateName != null) {
            switch (workStateName) {
                case "STATEMNG_EMR_BEGIN":
                    videoIcon.setAnimation(blinkAnimation);
                    videoIcon.setVisibility(View.VISIBLE);
                    tvRec.setVisibility(View.VISIBLE);

                    lockIcon.setVisibility(View.VISIBLE);
                    showEmrPrompt(R.string.emr_recording);
                    break;
                case "STATEMNG_START":
                    videoIcon.setAnimation(blinkAnimation);
                    videoIcon.setVisibility(View.VISIBLE);
                    tvRec.setVisibility(View.VISIBLE);

                    lockIcon.setVisibility(View.INVISIBLE);
                    break;
                default:
                    videoIcon.clearAnimation();
                    videoIcon.setVisibility(View.INVISIBLE);
                    tvRec.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        ivBatteryCapacity.setImageBitmap(null);
        // Both storage rows are refreshed after every recording-state update, so storage and
        // recording indicators stay in step.
        updateEmmcStorageInfo();
        updateSdStorageInfo();
    }

    public final void updateEmmcStorageInfo() {
        // Fills the removable-card row from device.sdCardInfo. Sizes are divided by 1000 before
        // the "G" suffix: total 32000 and free 8000 give a bar with max 32000 and progress 24000
        // and the text "24.0G/32.0G". Protocols without storage info hide the whole row.
        CameraDevice device = Utility.cameraDevice;
        if (!device.getStreamProtocol().isStorageInfoSupported()) {
            tvStorageAvailable.setVisibility(View.INVISIBLE);
            sdStoragePb.setVisibility(View.INVISIBLE);
            if (sdInfoLayout != null) sdInfoLayout.setVisibility(View.INVISIBLE);
            return;
        }
        tvStorageAvailable.setVisibility(View.VISIBLE);
        if (DateUtil.isSdAvailable()) {
            sdStoragePb.setVisibility(View.VISIBLE);
            sdStoragePb.setMax(device.sdCardInfo.getSdtotalspace());
            sdStoragePb.setProgress(device.sdCardInfo.getSdtotalspace() - device.sdCardInfo.getSdfreespace());

            // The external-storage label is added only on eMMC devices, where it tells the card
            // apart from built-in memory.
            String text = CameraUtils.isEmmcDevice(this).booleanValue() ? getString(R.string.external_storage) : "";

            tvStorageAvailable.setText(String.format("%.1fG/%.1fG " + text,
                    (device.sdCardInfo.getSdtotalspace() - device.sdCardInfo.getSdfreespace()) / 1000.0F,
                    device.sdCardInfo.getSdtotalspace() / 1000.0F));
        } else {
            String msg;
            if (device.sdCardInfo == null) {
                msg = "sd CAMERA_DEVICE.sdCardInfo == null";
            } else {
                g_2.l(CLASS_NAME, " sdState " + device.sdCardInfo.getSdState());
                g_2.l(CLASS_NAME, " sdtotalspace " + device.sdCardInfo.getSdtotalspace());
                msg = " sdfreespace " + device.sdCardInfo.getSdfreespace();
            }
            g_2.l(CLASS_NAME, msg);
            sdStoragePb.setVisibility(View.INVISIBLE);
            // eMMC devices say external storage is missing; other devices say there is no SD card.
            tvStorageAvailable.setText(CameraUtils.isEmmcDevice(this) ? R.string.no_external_storage : R.string.error_no_sd);
        }

        // HimDvr devices also start a PromptInfoThread on every refresh to fetch the current SD
        // prompt state.
        if (ProtocolAndWifiStrings.isProtocol(device, "HimDvr")) {
            new PromptInfoThread(this).start();
        }
    }

    public final void updateSdStorageInfo() {
        // Fills the built-in memory row from device.sdInfo; only camera types 2 and 4 have it,
        // other types hide the row. Values must have state 0 or 1, a positive total and a
        // non-negative free size; the positive total keeps the bar's max above zero. An
        // EmmcPromptThread starts on every call for these types, even when no info is available.
        CameraDevice device = Utility.cameraDevice;
        int mediaType = device.getStreamProtocol().getCameraType();

        if (mediaType != 2 && mediaType != 4) {
            emmcTvStorageAvailable.setVisibility(View.INVISIBLE);
            emmcStoragePb.setVisibility(View.INVISIBLE);
            if (emmcInfoLayout != null) {
                emmcInfoLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }
        emmcTvStorageAvailable.setVisibility(View.VISIBLE);
        SdInfo emmcInfo = device.sdInfo;
        if (emmcInfo != null
                && (emmcInfo.getSdState() == 0 || device.sdInfo.getSdState() == 1)
                && device.sdInfo.getSdtotalspace() > 0 && device.sdInfo.getSdfreespace() >= 0) {
            emmcStoragePb.setVisibility(View.VISIBLE);
            if (emmcInfoLayout != null) {
                emmcInfoLayout.setVisibility(View.VISIBLE);
            }
            emmcStoragePb.setMax(device.sdInfo.getSdtotalspace());
            emmcStoragePb.setProgress(device.sdInfo.getSdtotalspace() - device.sdInfo.getSdfreespace());
            emmcTvStorageAvailable.setText(String.format("%.1fG/%.1fG " + getString(R.string.memory_storage),
                    (device.sdInfo.getSdtotalspace() - device.sdInfo.getSdfreespace()) / 1000.0F,
                    device.sdInfo.getSdtotalspace() / 1000.0F));
        } else {
            String msg;
            if (device.sdInfo == null) {
                msg = "emmc sd CAMERA_DEVICE.sdCardInfo == null";
            } else {
                g_2.l(CLASS_NAME, "emmc sdState " + device.sdInfo.getSdState());
                g_2.l(CLASS_NAME, "emmc sdtotalspace " + device.sdInfo.getSdtotalspace());
                msg = "emmc sdfreespace " + device.sdInfo.getSdfreespace();
            }
            g_2.l(CLASS_NAME, msg);
            emmcStoragePb.setVisibility(View.INVISIBLE);
            emmcTvStorageAvailable.setText(R.string.no_memory_storage);
        }
        new EmmcPromptThread(this).start();
    }

    public final void showStoragePrompt(int res) {
        // fvDvr devices never show SD prompts here, so the photo button keeps its state for them.
        if (ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "fvDvr")) return;

        // -1 means "no problem": the prompt is blanked and photos are allowed again; any real
        // prompt disables the photo button until a later -1 arrives.
        if (-1 == res) {
            tvPrompt.setText("");
            ivCommand.setEnabled(true);
        } else {
            tvPrompt.setText(res);
            ivCommand.setEnabled(false);
        }

        tvPrompt.setVisibility(View.VISIBLE);
    }

    public final void showEmrPrompt(int res) {
        // The emergency prompt appears once per emergency; other prompts are shown every time.
        if (res == R.string.emr_recording) {
            if (emrRecording) return;
            emrRecording = true;
        }
        // Cancelling the pending clear restarts the 2-second window, so a newer prompt is not
        // blanked early: "saved" at 0 s and "unsaved" at 1.5 s stay until 3.5 s. Message 2 only
        // clears the text; visibility stays VISIBLE.
        messageHandler.removeMessages(2);
        tvPrompt.setText(res);
        tvPrompt.setVisibility(View.VISIBLE);
        messageHandler.sendEmptyMessageDelayed(2, 2000L);
    }

    public final boolean isWifiConnectedToCamera() {
        // Each check stops at the first failure and writes its reason to the event log; success
        // requires a completed association to an SSID that SsidUtils accepts as a camera network.
        // The platform wraps SSIDs in double quotes, which are stripped before that check.
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        String reason;
        if (currentInfo == null) {
            reason = "currentInfo == null";
            g_2.n(CLASS_NAME, reason);
        } else if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            reason = "getBSSID == null";
            g_2.n(CLASS_NAME, reason);
        } else if (TextUtils.isEmpty(currentInfo.getSSID())) {
            reason = "getSSID == null";
            g_2.n(CLASS_NAME, reason);
        } else if (currentInfo.getSupplicantState() == null) {
            reason = "getSupplicantState == null";
            g_2.n(CLASS_NAME, reason);
        } else if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            reason = "getBSSID().equals(\"00:00:00:00:00:00\")";
            g_2.n(CLASS_NAME, reason);
        } else if (currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            String ssid = currentInfo.getSSID().replace("\"", "");
            if (SsidUtils.isCameraWifi(ssid)) {
                g_2.l(CLASS_NAME, "check wifi success !");
                return true;
            }
            g_2.n(CLASS_NAME, "not CameraWifi " + currentInfo.getSSID());
            reason = "not CameraWifi " + currentInfo.getSSID();
        } else {
            reason = "not SupplicantState.COMPLETED";
            g_2.n(CLASS_NAME, reason);
        }
        FileLogger.logEvent(CLASS_NAME, reason);
        return false;
    }

    public final void showUpgradeDialog(String message, final String localDevPath) {
        // The dialog and both listeners are built on the first call and reused afterwards, so
        // later calls show the first message and keep the first localDevPath.
        if (upgradeDialog == null) {
            ConfirmDialog dialog = ConfirmDialog.create(getString(R.string.dev_upgrade_title), message,
                    getString(R.string.cancel), getString(R.string.update_immediately));
            upgradeDialog = dialog;
            dialog.confirmListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // 连接中禁止点击
                    if (isConnectingBlocked(true))
                        return;
                    if (progressBar.getVisibility() == View.VISIBLE && textEmrRecording.getText().toString().equals(getString(R.string.waiting)))
                        return;
                    g_2.l(CLASS_NAME, "固件升级 Click 显示加载");
                    showWaitingMessage(getString(R.string.waiting), 0);
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            CommandResult2 status = new CommandResult2();
                            CameraDevice device = Utility.cameraDevice;
                            device.fillWorkStatus(status);
                            // Reads the live work status first, because the cached workStateName
                            // may be stale; an active emergency recording blocks the stop, the
                            // navigation is skipped, and the overlay is still cleared below.
                            if ("true".equals(status.emrRecord)) {
                                device.workStateName = "STATEMNG_EMR_BEGIN";
                            }
                            if (!"STATEMNG_EMR_BEGIN".equals(device.workStateName)) {
                                CommandResult commandResult = device.setRecording("stop");
                                FileLogger.logToFile(CLASS_NAME, "停止录像，准备进入语音激活页面", "logAutoRecord.txt");
                                // The upgrade screen opens only when the stop command returns code
                                // 0; eeasytechDvr devices get their dedicated screen with the
                                // local firmware path, all others AboutDeviceActivity, and both
                                // are told they come from the main screen.
                                if (commandResult.code == 0) {
                                    FileLogger.logToFile(CLASS_NAME, "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                                    String deviceType = device.getStreamProtocol().getProtocolName();
                                    Intent intent;
                                    if (!deviceType.equals("eeasytechDvr")) {
                                        intent = new Intent(TestActivity.this, AboutDeviceActivity.class);
                                    } else {
                                        intent = new Intent();
                                        intent.setClass(TestActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                        intent.putExtra("localDevPath", localDevPath);
                                    }
                                    intent.putExtra("isFromMain", true);
                                    startActivity(intent);
                                }
                            }
                            // Runs on this worker thread, which works because finishBrowseLoading
                            // only posts messages to messageHandler.
                            finishBrowseLoading(TestActivity.this);
                        }
                    }).start();
                }
            };
            dialog.cancelListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Cancel records the offered version as declined: the stored info's second "&"
                    // field is parsed as the version and saved back as "version&true", so "a&12"
                    // becomes "12&true". Empty info leaves the preference alone.
                    String firmwareInfo = CameraUtils.getLocalFirmwareInfo(getApplicationContext());
                    if (TextUtils.isEmpty(firmwareInfo)) {
                        g_2.l(CLASS_NAME, "固件升级 本地下载固件信息为空");
                        return;
                    }
                    int version = Integer.parseInt(firmwareInfo.split("&")[1]);
                    FileLogger.logToFile(CLASS_NAME, version + " 版本不再弹窗", "logDevUpgrade.txt");
                    String ignoredVersion = version + "&true";
                    CameraUtils.setLocalFirmwareInfo(getApplicationContext(), ignoredVersion);
                }
            };
        }
        // A finishing activity cannot host a new fragment dialog, so showing is skipped in that
        // state.
        if (!isFinishing()) {
            upgradeDialog.show(getFragmentManager(), null);
        }
    }

    public final boolean syncEmmcSdInfo() {
        // Returns false when the activity is not resumed or the eMMC query failed and a retry was
        // scheduled, true otherwise, including for non-eMMC devices where nothing is queried.
        if (!resumed) {
            return false;
        }
        if (CameraUtils.isEmmcDevice(getApplicationContext())) {
            CameraDevice device = Utility.cameraDevice;
            // Queried only when no eMMC info is cached or a format is in progress; in any other
            // case the cached info is kept and nothing redraws.
            if (device.sdInfo == null || !TextUtils.isEmpty(sdPromptState) && sdPromptState.equals("SDPROMPT_FORMAT_ING")) {
                g_2.l(CLASS_NAME, "73687565 emmc 未获取到sd卡状态,开始获取");
                device.sdInfo = new SdInfo();
                device.getStreamProtocol().loadEmmcInfo(device.sdInfo);
                g_2.l(CLASS_NAME, "73687565 emmc" + device.sdInfo.toString());
                if (device.sdInfo == null) {
                    g_2.n(CLASS_NAME, "73687565 emmc 获取SD卡状态失败");
                    messageHandler.removeMessages(70);
                    messageHandler.sendEmptyMessageDelayed(70, 2500L);
                    FileLogger.logToFile(CLASS_NAME, "syncState 线程结束9", "logAutoRecord.txt");
                    return false;
                }
                g_2.l(CLASS_NAME, "73687565 emmc 获取SD卡状态成功");
                // State 0 is logged as a working card, 2 as no card and 3 as a full card; other
                // values are not logged.
                int sdState = device.sdInfo.getSdState();
                if (sdState == 0) {
                    g_2.l(CLASS_NAME, "73687565 emmc SD卡正常");
                } else if (sdState == 2) {
                    FileLogger.logWarn(CLASS_NAME, "73687565 emmc 未检测到SD卡");
                } else if (sdState == 3) {
                    FileLogger.logWarn(CLASS_NAME, "73687565 emmc SD卡满");
                }
                // The row redraw goes to the main thread so this method can be called from a
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        updateSdStorageInfo();
                    }
                });
            }
        } else {
            g_2.l(CLASS_NAME, "73687565 不是 emmc 设备 " + Utility.cameraDevice.getStreamProtocol().getCameraType());
        }
        return true;
    }

    public final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a completion whose download id equals 0 gets past the check below; any other
            // id, including the -1 default for a missing extra, is ignored.
            long downloadId = intent.getLongExtra("extra_download_id", -1L);

            if (downloadId != 0L) {
                g_2.l(CLASS_NAME, "Not my download file,ignore");
                return;
            }

            File file = new File((String) null);
            String msg;
            if (!file.exists()) {
                if (0L == file.length())
                    file.delete();
                msg = "Snap error";
            } else {
                g_2.l(CLASS_NAME, "download finish = " + file.getName());
                msg = file.getName();
            }
            AppSettings.showToast(TestActivity.this, msg);
        }
    }

    public final void stopIjkPlayer() {
        // Stops playback, releases the player and its background instance, and ends the native
        // profiling that onCreate began. onPause, onStop, Wi-Fi loss, playVideoPath and restarts
        // with enforceRestart all go through here.
        g_2.l(CLASS_NAME, "stopIjkPlayer");
        videoView.stopPlayback();
        videoView.release(true);
        videoView.releaseBackgroundPlayer();
        IjkMediaPlayer.native_profileEnd();
    }

    public final void adjustLayoutForOrientation(Configuration newConfig) {
        // The resolution array holds the container aspect in entries 0 and 1 and the video size in
        // entries 2 and 3, where -1 means "ask the player"; without a stream protocol a 640x480
        // default fills all four.
        CameraDevice device = Utility.cameraDevice;
        int[] devResolution = device.getStreamProtocol() == null ?
                new int[]{640, 480, 640, 480} :
                device.getStreamProtocol().getResolutions();

        // onCreate passes null to size the views for the configuration already in effect.
        if (newConfig == null)
            newConfig = getResources().getConfiguration();

        g_2.l(CLASS_NAME, newConfig.toString());

        ViewGroup.LayoutParams lp = videoViewLayout.getLayoutParams();
        ViewGroup.LayoutParams lp2 = videoViewLayoutFrag.getLayoutParams();
        ViewGroup.LayoutParams lp3 = videoViewLayoutBottom.getLayoutParams();

        // Landscape fills the parent with videoViewLayout only and hides the map; the frag and
        // bottom containers keep their portrait sizes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // full screen
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {

            if (mapView != null) {
                mapView.setVisibility(View.VISIBLE);
            }

            // non-full screen
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;

            // The cached metrics avoid querying the display on every rotation.
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }

            DisplayMetrics dm = displayMetrics;
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Log.e(CLASS_NAME, "resizeSurfaceView: screenWidth" + screenWidth);
            Log.e(CLASS_NAME, "resizeSurfaceView: screenHeight" + screenHeight);

            lp.width = screenWidth;
            // Before a video size is known, the height comes from entries 0 and 1. With the
            // 640x480 default on a 1080-pixel-wide screen, that is 480 * 1080 / 640 = 810.
            lp.height = (int) (devResolution[1] * screenWidth * 1f / devResolution[0]);
            lp2.width = screenWidth;
            lp2.height = lp.height;
            lp3.width = lp.width;
            lp3.height = lp.height;

            // A known video size overrides the aspect-based height: 1280x720 on a 1080-pixel-wide
            // screen gives 1080 * 720 / 1280 = 607 after truncation. Either value left at -1 is
            // taken from the player; a non-positive result keeps the earlier height.
            int videoHeight = devResolution[3];
            int videoWidth = devResolution[2];

            // 未配置分辨率时使用播放器获取的视频大小
            if (videoHeight == -1 && videoView != null)
                videoHeight = videoView.getmVideoHeight();
            if (videoWidth == -1 && videoView != null)
                videoWidth = videoView.getmVideoWidth();

            g_2.l("viewsize", "从播放器获取视频大小，videoHeight " + videoHeight + " videoWidth " + videoWidth);

            if (videoWidth > 0 && videoHeight > 0) {
                lp2.height = lp.height = (int) (screenWidth * videoHeight * 1f / videoWidth);
                lp3.height = lp.height;
                g_2.l("viewsize", String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]",
                        screenWidth, screenHeight, videoWidth, videoHeight, lp.width, lp.height));
            }
        }

        videoViewLayout.setLayoutParams(lp);
        videoViewLayoutFrag.setLayoutParams(lp2);
        videoViewLayoutBottom.setLayoutParams(lp3);
    }

    /**
     * 正在连接设备时拦截点击
     *
     * @param showToast 是否提示用户
     * @return 是否拦截
     */
    public final boolean isConnectingBlocked(boolean showToast) {
        // In this class showingWaiting becomes true only through showWaitingMessage, which sets
        // waitingMessage at the same moment, so the equals call does not see null.
        if (showingWaiting && waitingMessage.equals(getString(R.string.connecting))) {
            g_2.l(CLASS_NAME, "ivBrowseFile Click 正在加载...");
            if (showToast)
                AppSettings.showToast(getApplicationContext(), getString(R.string.dev_connecting));
            return true;
        }
        return false;
    }

    public final void setupClickListeners() {
        // 回放按钮
        ivBrowseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g_2.l(CLASS_NAME, "ivBrowseFile Click");
                FileLogger.logToFile(CLASS_NAME, "点击了回放按钮", "logUrl.txt");
                FileLogger.logToFile(CLASS_NAME, "点击了回放按钮", "logAutoRecord.txt");
                // 连接中禁止点击
                if (isConnectingBlocked(true))
                    return;
                // A tap while the waiting overlay already shows is dropped, so only one browse
                // thread runs at a time.
                if (progressBar.getVisibility() == View.VISIBLE && textEmrRecording.getText().toString().equals(getString(R.string.waiting)))
                    return;
                g_2.l(CLASS_NAME, "ivBrowseFile Click 显示加载");
                showWaitingMessage(getString(R.string.waiting), 0);
                // 10秒后无响应则取消进度
                sendDelayedBrowseMessage(TestActivity.this, 10000L);
                stopSent = true;
                FileLogger.logToFile(CLASS_NAME, "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");

                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        CameraDevice ctl = Utility.cameraDevice;
                        TreeMap<String, String> treeMap = new TreeMap<>();
                        String address = ctl.deviceIp;
                        // The live work state is read into treeMap; emrrecord is trusted only when
                        // the query succeeded and both workmode and running are present, and is
                        // forced to "false" when the card reports state 2.
                        int result = Utility.cameraDevice.getStreamProtocol().loadWorkState(address, treeMap);
                        String emrrecord = "";
                        if (-1 != result && treeMap.get("workmode") != null && treeMap.get("running") != null) {
                            String value = treeMap.get("emrrecord");
                            if (value != null) {
                                SdInfo sdInfo = ctl.sdCardInfo;
                                emrrecord = sdInfo != null && sdInfo.getSdState() == 2 ? "false" : value;
                            }
                        }
                        if ("true".equals(emrrecord)) {
                            ctl.workStateName = "STATEMNG_EMR_BEGIN";
                        }
                        // During an emergency recording nothing is stopped and no album opens; the
                        // 10-second message 40 posted above removes the overlay.
                        if ("STATEMNG_EMR_BEGIN".equals(ctl.workStateName)) {
                            stopSent = false;
                            return;
                        }
                        FileLogger.logToFile(CLASS_NAME, "停止录像，准备进入回放 isSendStopRecording " + stopSent, "logAutoRecord.txt");

                        // The album opens only after the device confirms the stop with code 0; a
                        // failed stop resets stopSent and stays on this screen.
                        if (ctl.setRecording("stop").code == 0) {
                            FileLogger.logToFile(CLASS_NAME, "停止录像成功，进入回放", "logAutoRecord.txt");
                            g_2.l(CLASS_NAME, "暂停录像成功");

                            String deviceType = ctl.getStreamProtocol().getProtocolName();
                            if (!deviceType.equals("BelbeFen")) {
                                // nortano must accept parking mode "2". BelbeFen on media type 1 must
                                // leave USB mode first. Either failure aborts the navigation.
                                if (deviceType.equals("nortano") && ctl.getStreamProtocol().setWorkMode("2") != 0) {
                                    AppSettings.showToast(getApplicationContext(), "error ");
                                    FileLogger.logToFile(CLASS_NAME, "进入回放线程结束11", "logAutoRecord.txt");
                                    return;
                                }
                            } else if (ctl.getStreamProtocol().getCameraType() == 1) {
                                // usb模式要下发USB断开
                                if (ctl.setUsbMode("0").code == -1) {
                                    AppSettings.showToast(getApplicationContext(), "暂停USB后拉摄像头失败");
                                    FileLogger.logToFile(CLASS_NAME, "进入回放线程结束10", "logAutoRecord.txt");
                                    return;
                                }
                                g_2.l(CLASS_NAME, "暂停USB后拉摄像头成功");
                            }

                            // fvDvr devices get a 3-second pause on this worker thread before the
                            // album opens.
                            if (ProtocolAndWifiStrings.isProtocol(ctl, "fvDvr")) {
                                try {
                                    Thread.sleep(3000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            Intent startAlbumIntent = new Intent(TestActivity.this, AlbumActvity.class);
                            startAlbumIntent.putExtra("filebrowserType", 2);
                            startActivity(startAlbumIntent);
                        } else {
                            stopSent = false;
                            FileLogger.logToFile(CLASS_NAME, "停止录像失败，isSendStopRecording 赋值 false", "logAutoRecord.txt");
                        }
                        FileLogger.logToFile(CLASS_NAME, "进入回放线程结束12", "logAutoRecord.txt");
                    }
                }).start();
            }
        });

        // 拍照按钮
        ivCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FileLogger.logToFile(CLASS_NAME, "点击了拍照按钮", "logUrl.txt");
                // 连接中禁止点击
                if (isConnectingBlocked(true))
                    return;

                // Non-eMMC devices need a card or built-in memory that is present, where state 2
                // counts as absent; eMMC devices skip this check and go straight to the photo
                // command.
                if (!CameraUtils.isEmmcDevice(getApplicationContext())) {
                    CameraDevice checkDevice = Utility.cameraDevice;
                    SdInfo sdInfo = checkDevice.sdCardInfo;
                    if (sdInfo == null || 2 == sdInfo.getSdState()) {
                        SdInfo emmcInfo = checkDevice.sdInfo;
                        if (emmcInfo == null || 2 == emmcInfo.getSdState()) {
                            AppSettings.showToastRes(TestActivity.this, R.string.no_sd_card);
                            return;
                        }
                    }
                }

                CameraDevice device = Utility.cameraDevice;
                g_2.l(CLASS_NAME, (device.sdCardInfo == null) ? "11111 sdCardInfo == null" : "11111 getSdState() " + device.sdCardInfo.getSdState());
                g_2.l(CLASS_NAME, (device.sdInfo == null) ? "11111 emmcSdCardInfo == null" : "11111 emmc getSdState()" + device.sdInfo.getSdState());

                // A tap while the waiting overlay already shows is dropped, so photo commands do
                // not pile up.
                if (progressBar.getVisibility() == View.VISIBLE && textEmrRecording.getText().toString().equals(getString(R.string.waiting)))
                    return;

                showWaitingMessage(getString(R.string.waiting), 0);
                // The overlay is removed after 1 second whether or not the photo result has
                // arrived; the result shows separately as a prompt.
                sendDelayedBrowseMessage(TestActivity.this, 1000L);

                // If the pool was released or never built, this tap only rebuilds it and plays no
                // click.
                if (soundPool == null) {
                    initSoundPool();
                } else {
                    g_2.l(CLASS_NAME, "mSoundPool 播放");
                    soundPool.play((Integer) soundIds.get("camera_click"), 1.0F, 1.0F, 0, 0, 1.0F);
                }

                // The command runs on the work thread and posts message 0 with "saved" or
                // "unsaved", which message 0 shows through showEmrPrompt for 2 seconds.
                workHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        String address = cameraDevice.deviceIp;
                        CommandResult result = cameraDevice.getStreamProtocol().takePhoto(address);

                        Message message = messageHandler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (result.code == 0) ? R.string.saved : R.string.unsaved;
                        messageHandler.sendMessage(message);
                    }
                });
            }
        });

        // 横竖屏切换按钮
        View.OnClickListener tapForFullScreen = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FileLogger.logToFile(CLASS_NAME, "点击了全屏按钮" + screenOrientation, "logUrl.txt");
                // A floating window cannot rotate, so the full-screen button leaves the preview
                // there; otherwise it flips the requested orientation between portrait and
                // landscape.
                if (ActivityGuard.isFloatingWindow(getApplicationContext())) {
                    exitPreview();
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };

        imgFullScreen.setOnClickListener(tapForFullScreen);
        imgFullScreenLand.setOnClickListener(tapForFullScreen);

        // Looked up from the activity root rather than the orientation layout, and re-assigned on
        // every call of this method.
        imgCameraToggleLand = findViewById(R.id.imgCameraToggleLand);
        if (null != gpsViewToggle) {
            gpsViewToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (dashboardView != null) {
                        // Flips the saved preference and mirrors it into the dashboard and the
                        // toggle icon; onResume reapplies the saved value, so the choice survives
                        // leaving the screen.
                        final boolean rlGpsVisible = !CameraUtils.isGpsViewVisible(TestActivity.this.getApplicationContext());

                        dashboardView.setVisibility(rlGpsVisible ? View.VISIBLE : View.GONE);
                        CameraUtils.setGpsViewVisible(TestActivity.this.getApplicationContext(), rlGpsVisible);
                        gpsViewToggle.setImageResource(rlGpsVisible ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
                    }
                }
            });
        }

        // 摄像头切换
        View.OnClickListener toggleCameraForZero = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 防止切换命令发送过于频繁
                long currentTime = System.currentTimeMillis();
                // Taps at 0 ms and 600 ms send one toggle; a tap at 1000 ms passes again.
                if (currentTime - lastToggleTime < 1000L) {
                    return;
                }
                lastToggleTime = currentTime;

                // The overlay shows at once and message 40 removes it 1 second later, whether or
                // not the switch has finished.
                showWaitingMessage(getString(R.string.waiting), 0);
                sendDelayedBrowseMessage(TestActivity.this, 1000L);

                // Wraps past the last camera: with two cameras camId 1 becomes 2, which is reset
                // to 0; a camId of -1 becomes 0.
                int nextCamId = ++camId;
                CameraDevice device = Utility.cameraDevice;
                if (nextCamId >= device.getStreamProtocol().getPreviewList().size()) {
                    camId = 0;
                }
                FileLogger.logToFile(CLASS_NAME, "切换摄像头 点击切换摄像头按钮 " + camId, "logUrl.txt");
                int mode = device.getStreamProtocol().getStreamModel();

                // Model 0 restarts the player on the next camera's URL without releasing it; model
                // 1 asks the device to switch channel off the main thread and, on failure, steps
                // camId back with wraparound, so a failed switch from 0 leaves size - 1. Other
                // models only change camId.
                switch (mode) {
                    case 0:
                        refreshCameraName();
                        startIjkPlayer3(TestActivity.this, false);
                        break;
                    case 1:
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                CameraDevice cameraDevice = Utility.cameraDevice;
                                if (cameraDevice.getStreamProtocol().selectChannel(camId) != 0) {
                                    g_2.l(CLASS_NAME, "切换摄像头 切换失败 ");
                                    if (--camId < 0) camId = cameraDevice.getStreamProtocol().getPreviewList().size() - 1;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        refreshCameraName();
                                    }
                                });
                            }
                        }).start();
                        break;
                }
            }
        };
        imgCameraToggleLand.setOnClickListener(toggleCameraForZero);
        if (imgCameraToggle != null) {
            imgCameraToggle.setOnClickListener(toggleCameraForZero);
        }

        // 设置按钮
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onSettingsClick(TestActivity.this);
            }
        });

        // 加载时拦截触摸事件
        layoutEmrRecording.setOnTouchListener(new TouchConsumer());

        // 软解硬解切换
        decodeRadioGroup = (RadioGroup) findViewById(R.id.radioSexDecode);
        softRadio = (RadioButton) findViewById(R.id.radioSoft);
        hardRadio = (RadioButton) findViewById(R.id.radioHard);
        // Stored mode 0 means hardware decoding and anything else software. The button is checked
        // before the change listener is attached, so restoring the saved choice does not trigger a
        // player restart.
        if (CameraUtils.getDecodeMode(getApplicationContext()).intValue() == 0) {
            hardRadio.setChecked(true);
        } else {
            softRadio.setChecked(true);
        }

        decodeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every change saves the chosen mode and restarts the player with a full release
                // so the new decoder takes effect.
                if (checkedId == R.id.radioSoft) {
                    g_2.l(CLASS_NAME, "切换软解");
                    FileLogger.logInfo(CLASS_NAME, "切换软解");
                    CameraUtils.setDecodeMode(getApplicationContext(), 1);
                } else if (checkedId == R.id.radioHard) {
                    g_2.l(CLASS_NAME, "切换硬解");
                    FileLogger.logInfo(CLASS_NAME, "切换硬解");
                    videoView.applyDecodeSetting();
                    CameraUtils.setDecodeMode(getApplicationContext(), 0);
                }
                startIjkPlayer3(TestActivity.this, true);
            }
        });
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // The video area is resized at once; the controls are rebuilt through message 8, and
        // removing a pending 8 first means rapid rotations cause only one rebuild.
        super.onConfigurationChanged(configuration);
        g_2.l(CLASS_NAME, "onConfigurationChanged " + configuration.orientation);
        adjustLayoutForOrientation(configuration);
        messageHandler.removeMessages(8);
        messageHandler.sendEmptyMessage(8);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_2.l(CLASS_NAME, "onCreate");
        FileLogger.logInfo(CLASS_NAME, "进入预览界面");

        setContentView(R.layout.main_test);

        System.currentTimeMillis();

        // Sent before the views are set up so the socket layer starts connecting as early as
        // possible.
        sendCommunicationInit();

        // Test mode binds the debug views and wires their buttons; outside test mode these fields
        // stay null, so code that touches them is either gated on testMode or reached from these
        // buttons.
        if (AppSettings.testMode) {
            TextView testText1 = (TextView) findViewById(R.id.test1);
            testText2 = (TextView) findViewById(R.id.test2);
            testText3 = (TextView) findViewById(R.id.test3);
            rtcStatusText = (TextView) findViewById(R.id.testrtc);
            sendTestCmdButton = (Button) findViewById(R.id.sendTestCmd);
            goDebugButton = (Button) findViewById(R.id.goDebugModel);
            CameraDevice device = Utility.cameraDevice;
            String deviceType = device.getStreamProtocol().getProtocolName();

            switch (deviceType) {
                case "fvDvr":
                    rtcStatusText.setVisibility(View.VISIBLE);
                    sendTestCmdButton.setVisibility(View.VISIBLE);
                    break;
                case "BelbeFen":
                    testText2.setVisibility(View.VISIBLE);
                    break;
            }

            if (ProtocolAndWifiStrings.isProtocol(device, "HimDvr") || ProtocolAndWifiStrings.isProtocol(device, "fvDvr") ||
                    ProtocolAndWifiStrings.isProtocol(device, "BelbeFen")) {
                // The RTC test button gets its listener only for HimDvr, fvDvr and BelbeFen; it is
                // made visible only for fvDvr.
                sendTestCmdButton.setOnClickListener(new RtcTestClickListener(this));
            }

            goDebugButton.setVisibility(View.VISIBLE);
            goDebugButton.setOnClickListener(new OpenDebugListener(TestActivity.this));

            rtcTimeLayout = (LinearLayout) findViewById(R.id.rtcTimeLayout);
            rtcTimeText = (TextView) findViewById(R.id.testrtcTime);
            Button btnGetRtcTime = (Button) findViewById(R.id.btnGetRtcTime);
            btnGetRtcTime.setOnClickListener(new BackClickListener(TestActivity.this));
        }

        mapView = (MyMapView) findViewById(R.id.mapView);

        ImageView ibsetting = (ImageView) findViewById(R.id.ibsetting);
        ibsetting.setOnClickListener(new OpenDebugAndFinishListener(this));

        dashboardView = (DashboardView) findViewById(R.id.dashboardView);

        imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);
        imgFullScreenLand = (ImageView) findViewById(R.id.imgFullScreenLand);

        gpsViewToggle = (ImageView) findViewById(R.id.gpsViewToggle);  //gps切换

        currentCameraText = (TextView) findViewById(R.id.currentCamera);

        wifiSpeedText = (TextView) findViewById(R.id.mWifiSpeed);

        videoViewLayout = (FrameLayout) findViewById(R.id.video_view_layout);     // 视频区

        blackView = findViewById(R.id.blackView);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);              // 提示信息
        layoutFragLand = (RelativeLayout) findViewById(R.id.layoutFragLand);
        layoutFragPort = (RelativeLayout) findViewById(R.id.layoutFragPort);
        layoutEmrRecording = (RelativeLayout) findViewById(R.id.layoutEmrRecording);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textEmrRecording = (TextView) findViewById(R.id.textEmrRecording);
        textEmrRecording.setVisibility(View.VISIBLE);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        lockIcon = (ImageView) findViewById(R.id.lock);
        tvRec = (TextView) findViewById(R.id.tvRec);
        // The REC icon fades fully in and out every 500 ms, reversing forever; the recording
        // handlers attach or clear this same animation.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(500L);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        videoIcon.setAnimation(blinkAnimation);

        RelativeLayout title_back = (RelativeLayout) findViewById(R.id.title_back);
        redDot = (Cicle) findViewById(R.id.redDot);

        title_back.setOnClickListener(new PreviewBackListener(TestActivity.this));

        TextView title_content = (TextView) findViewById(R.id.title_content);
        CameraDevice device = Utility.cameraDevice;
        // Shows the stored device name first; lines below replace it with the current Wi-Fi SSID,
        // which WifiStateReceiver later uses, without quotes, to reconnect.
        title_content.setText(device.deviceName);

        if (device.getStreamProtocol().getProtocolName().equals("HimDvr") && !CameraUtils.isEmmcDevice(this)) {
            TextClock tv_time = (TextClock) findViewById(R.id.tv_time);      // 右上角的时间栏
            tv_time.setVisibility(View.VISIBLE);
        }

        // Order matters: the orientation layout must be bound before setupClickListeners attaches
        // to its views, and sizing needs the frag and bottom containers from that layout.
        updateLayoutForOrientation();
        setupClickListeners();

        adjustLayoutForOrientation(null);
        initSoundPool();
        // Message 5015 shows or hides the red dot from the "redbot_preview_activity_setting"
        // preference, which defaults to false; it is sent again after the map is created.
        messageHandler.sendEmptyMessage(5015);

        if (null != mapView) {
            g_2.l(CLASS_NAME, "mapOper mapView.onCreate()");
            final int mapType = CameraUtils.getMapType(TestActivity.this);
            mapView.setMapType(mapType);
            mapView.mapCreate(savedInstanceState);
        }
        messageHandler.sendEmptyMessage(5015);

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Created here so onResume and toggleControlBar can post and cancel the same instance.
        fullScreenTask = new FullScreenTask();
        // The photo command thread; onDestroy quits it.
        handlerThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo != null) {
            currentInfo.getBSSID();
            // The SSID keeps the platform's double quotes here; WifiStateReceiver strips them
            // before reconnecting.
            device.deviceName = currentInfo.getSSID();
        }

        socketReceiver = new SocketReceiver();
        // Stays registered for the activity's whole life, including while paused, and is
        // unregistered in onDestroy.
        registerReceiver(socketReceiver, new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"));

        previewHelper = new PlaybackHelper(this);
        previewHelper.setLoadingState(4);
        previewHelper.setLoadingState(4);
        hudView = (TableLayout) findViewById(R.id.hud_view);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);

        if (CameraUtils.isHudVisible(this)) {
            hudView.setVisibility(View.VISIBLE);
        } else {
            hudView.setVisibility(View.GONE);
        }

        // Native libraries are loaded once per process; the profile begun here is ended in
        // stopIjkPlayer.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        videoView.setHudView(hudView);

        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setOnErrorListener(new ErrorListener(this));

        // Binds the TestController singleton to this activity and enters test mode on a separate
        // thread.
        TestController testController = TestController.getInstance(this);
        new Thread(new EnterTestModeTask(testController)).start();
        // Communication type 3 uses SimpleCheckList, whose items are marked from JSON reports; any
        // other type uses HttpCheckList, driven by single events, which matches the two branches
        // in SocketReceiver.
        itemProvider = CameraUtils.getCommunicationType(this).intValue() != 3
                ? new HttpCheckList() : new SimpleCheckList();
        testRecyclerView = (RecyclerView) findViewById(R.id.testRecyclerView);
        TestListAdapter adapter = new TestListAdapter(this, itemProvider.getItems());
        testAdapter = adapter;
        adapter.itemCallback = new g_2();
        testRecyclerView.setAdapter(adapter);
        testRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        testRecyclerView.addItemDecoration(new TestItemDecoration(this));
        // The listener and adapter are in place before runTests starts, so the first progress
        // callback already has a list to update.
        TestController.getInstance(this).listener = new ListCallback(this);
        Button testFormatTf = (Button) findViewById(R.id.testFormatTf);
        testFormatTf.setOnClickListener(new FormatClickListener(this));

        // runTests receives the same item objects the adapter displays, so status changes show
        // after a list refresh.
        TestController.getInstance(this).runTests(itemProvider.getItems());
    }

    @Override
    public final void onDestroy() {
        g_2.l(CLASS_NAME, "onDestroy");
        if (mapView != null) {
            g_2.l(CLASS_NAME, "mapOper mapView.onDestroy()");
            mapView.mapDestroy();
        }
        FileLogger.logInfo(CLASS_NAME, "退出预览界面");
        // Pending messages are dropped first so no delayed UI work runs on a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        // Quitting the looper discards any queued photo commands.
        handlerThread.quit();
        workHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(socketReceiver);
        socketReceiver = null;
        // Marks the device idle for whichever screen comes next, then RegisterThread and
        // StartRunnable run on their own threads.
        Utility.cameraDevice.workStateName = "WORK_STATE_IDLE";
        new RegisterThread().start();
        SoundPool pool = this.soundPool;
        if (pool != null) {
            pool.release();
        }
        new Thread(new StartRunnable()).start();
        super.onDestroy();
        // After exiting test mode in the background, the singleton and its fields are reset so the
        // next getInstance starts from an empty state.
        TestController testController = TestController.getInstance(this);
        new Thread(new ExitTestModeTask(testController)).start();
        TestController controller = TestController.getInstance(this);
        TestController.activity = null;
        controller.items = null;
        controller.itemIndex = 0;
        controller.listener = null;
        controller.retryCount = 0;
        TestController.instance = null;
        controller.currentItem = null;
        controller.running = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        g_2.l(CLASS_NAME, "onResume");

        // Reapplies the saved GPS dashboard visibility, which the toggle may have changed on
        // another screen.
        if (null != dashboardView) {
            final boolean rlGpsVisible = CameraUtils.isGpsViewVisible(getApplicationContext());

            dashboardView.setVisibility(rlGpsVisible ? View.VISIBLE : View.GONE);

            gpsViewToggle.setImageResource(rlGpsVisible ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
        }

        if (null != mapView) {
            g_2.l(CLASS_NAME, "mapOper mapView.onResume()");

            final int mapType = CameraUtils.getMapType(getApplicationContext());
            // The map content model defaults to 2 when no preference is stored; MapManager is
            // re-initialised on every resume with this map view and dashboard.
            final int contentModel = (Integer) CameraUtils.get(getApplicationContext(), "map_content_model", 2);

            MapManager.getInstance().init(mapView, dashboardView, this, mapType, contentModel, 1);
            MapManager.getInstance().bindDashboardView(dashboardView);
            MapManager.getInstance().offlineMapCallback = new ActivityFinishCallback(this);
            MapManager.getInstance().contentToggleListener = new MapContentListener(this);
            mapView.mapResume();
            MapManager.getInstance().clear();
        } else {
            g_2.n(CLASS_NAME, "mapView == null");
        }

        fullScreenCount = 0;

        FileLogger.logToFile(CLASS_NAME, "进入预览界面", "logAutoRecord.txt");
        FileLogger.logToFile(CLASS_NAME, "进入预览界面", "logUrl.txt");
        HeartbeatManager.getInstance().setBusy(true);

        CameraDevice device = Utility.cameraDevice;
        String deviceType = device.getStreamProtocol().getProtocolName();
        // Non-HimDvr devices report their active camera, so it is queried off the main thread; -1
        // schedules another sync pass in 2.5 seconds. HimDvr keeps the current camId and only
        // refreshes the name.
        if (!deviceType.equals("HimDvr")) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    camId = cameraDevice.getStreamProtocol().getCurrentCameraId(cameraDevice.serialNumber);
                    NumberLogLines.appendNumberAndLog(new StringBuilder("摄像头切换 获取到摄像头 "), camId, CLASS_NAME);
                    if (camId != -1) {
                        g_2.l(CLASS_NAME, "获得 mCamId " + camId);
                        runOnUiThread(TestActivity.this::refreshCameraName);
                    } else {
                        messageHandler.removeMessages(70);
                        messageHandler.sendEmptyMessageDelayed(70, 2500L);
                    }
                }
            }).start();
        } else {
            refreshCameraName();
        }
        videoView.applyDecodeSetting();

        // The cached work state and both storage infos are cleared so the sync pass started by
        // message 70, 500 ms later, fills them from the device again.
        device.workStateName = null;
        device.sdCardInfo = null;
        device.sdInfo = null;

        reconnectPending = false;
        savedCamId = -1;
        fullScreenSet = false;

        messageHandler.removeMessages(70);
        messageHandler.sendEmptyMessageDelayed(70, 500L);
        stopSent = false;
        FileLogger.logToFile(CLASS_NAME, "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");
        // When isStartupTimeout is true the activity finishes here; the rest of this method still
        // runs before the finish takes effect.
        if (isStartupTimeout()) {
            finish();
        }

        testCount++;
        // Message 66 starts MessageService if ActivityGuard does not report it running and keeps
        // retrying every 5 seconds until it does.
        messageHandler.sendEmptyMessage(66);    // 启动messageservice

        // 未返回首帧时黑屏显示
        if (!videoView.isPlaying()) {
            blackView.setVisibility(View.VISIBLE);
        }
        // Without a camera connection the screen is left, and the return skips registering the
        // Wi-Fi receiver, which is why onPause null-checks it.
        if (!isWifiConnectedToCamera()) {
            g_2.n(CLASS_NAME, "未连接设备");
            exitPreview();
            return;
        }

        IntentFilter wifiStateIntentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiStateIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiStateReceiver = new WifiStateReceiver();
        registerReceiver(wifiStateReceiver, wifiStateIntentFilter);

        g_2.l(CLASS_NAME, "reset FullScreenTask");
        // Auto-hide restarts on every resume, but only landscape schedules it, 5 seconds out.
        messageHandler.removeCallbacks(fullScreenTask);
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            messageHandler.postDelayed(fullScreenTask, 5000L);
        }
        layoutInfoBar.setVisibility(View.VISIBLE);
        layoutCommandBar.setVisibility(View.VISIBLE);
    }

    public final class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // RSSI changes update the signal icon; network state changes check whether the camera
            // network is still connected.
            String action = intent.getAction();
            WifiInfo currentInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

            g_2.l(CLASS_NAME, "WifiBroadcastReceiver action = " + action);

            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // 获得信号强度值,Wifi信号0-4
                int level = WifiManager.calculateSignalLevel(currentInfo.getRssi(), 5);
                ivWifiSignal.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                g_2.l(CLASS_NAME, "networkInfo.getDetailedState = " + networkInfo.getDetailedState());

                if (!isWifiConnectedToCamera()) {
                    // In debug builds a lost connection leaves the screen at once; otherwise the
                    // player stops, a reconnect notice appears after 3 seconds, message 55 exits
                    // after 10 seconds, and a reconnect to the camera SSID starts.
                    if (AppSettings.isDebug) {
                        AppSettings.showToast(getApplicationContext(), "WIFI断开，正在退出...");
                        exitPreview();
                        return;
                    }
                    stopIjkPlayer();
                    showWaitingMessage(getString(R.string.try_reconnect_wifi), 3000L);
                    FileLogger.logInfo(CLASS_NAME, "设备wifi断开 10秒内没有重连将退出 " + currentInfo.getSSID());
                    messageHandler.removeMessages(55);
                    messageHandler.sendEmptyMessageDelayed(55, 10000L);
                    if (wifiConnectManager == null) {
                        wifiConnectManager = new WifiConnectManager(getApplicationContext());
                    }
                    // 去掉SSID中的引号
                    String ssid = SsidUtils.stripQuotes(Utility.cameraDevice.deviceName);
                    wifiConnectManager.connect(ssid);
                } else {
                    g_2.l(CLASS_NAME, "清除 设备wifi断开");
                    // Reconnection within the 10 seconds removes message 55, so the screen stays.
                    messageHandler.removeMessages(55);
                }
            }
        }
    }

    public final boolean isStartupTimeout() {
        // Start and end times are in whole seconds. When both lie in the past, the result is true
        // if now is within 45 seconds of the start or 10 seconds of the end; if either lies in the
        // future it is false. Example: start 60 s ago and end 5 s ago gives true; start 60 s ago
        // and end 20 s ago gives false.
        int startTime = CameraUtils.getStartTime(this);
        int endTime = CameraUtils.getEndTime(this);
        int now = (int) (System.currentTimeMillis() / 1000L);

        if (startTime <= now && endTime <= now) {
            return now - startTime < 45 || now - endTime < 10;
        }

        return false;
    }

    /**
     * 横屏时点击切换工具栏显示
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles the bars, and only in landscape. Other actions return true so the
        // gesture keeps arriving through to ACTION_UP; portrait returns false just for the up
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                return false;
            // Re-reads the real bar visibility first, because FullScreenTask may have hidden the
            // bars since the flag was last set.
            controlsHidden = (layoutInfoBar.getVisibility() != View.VISIBLE);
            toggleControlBar();
            if (!controlsHidden) {
                refreshPreviewUi();
            }
        }
        return true;
    }

    /**
     * 刷新预览界面
     */
    public final void refreshPreviewUi() {
        // Refreshes recording and storage state, then picks the portrait or landscape capture icon
        // for the current orientation.
        updateRecordingState();
        ivBrowseFile.setVisibility(View.VISIBLE);
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ivCommand.setImageResource(R.drawable.selector_capture);
        } else {
            ivCommand.setImageResource(R.drawable.selector_capture_land);
        }
        ivSettings.setVisibility(View.VISIBLE);
    }

    /**
     * 切换预览界面工具栏
     */
    public final void toggleControlBar() {
        // Showing the bars in landscape re-arms the 5-second hide; hiding them cancels nothing,
        // since a pending FullScreenTask only hides again.
        if (!controlsHidden) {
            layoutInfoBar.setVisibility(View.INVISIBLE);
            layoutCommandBar.setVisibility(View.INVISIBLE);
            controlsHidden = true;
        } else {
            layoutInfoBar.setVisibility(View.VISIBLE);
            layoutCommandBar.setVisibility(View.VISIBLE);
            controlsHidden = false;
            messageHandler.removeCallbacks(fullScreenTask);
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                messageHandler.postDelayed(fullScreenTask, 5000L);
        }
    }

    // 延时显示加载提示
    public final void showWaitingMessage(String message, long delayMillis) {
        // The flags change at once while the overlay shows only after delayMillis, through message
        // 50; removing a pending 50 first means only the latest message and delay apply. A message
        // 40 already queued is not touched and can still hide the new overlay.
        showingWaiting = true;
        waitingMessage = message;
        Message msg = new Message();
        msg.what = 50;
        msg.obj = message;
        messageHandler.removeMessages(50);
        messageHandler.sendMessageDelayed(msg, delayMillis);
    }

    public final void updateLayoutForOrientation() {
        RelativeLayout layout;

        // Both fragment layouts end up hidden either way; orientation only decides which subtree
        // is bound and whether the landscape full-screen button shows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutFragPort.setVisibility(View.GONE);
            layoutFragLand.setVisibility(View.GONE);
            imgFullScreenLand.setVisibility(View.VISIBLE);
            layout = layoutFragLand;
        } else {
            layoutFragLand.setVisibility(View.GONE);
            layoutFragPort.setVisibility(View.GONE);
            imgFullScreenLand.setVisibility(View.GONE);
            layout = layoutFragPort;
        }

        bindLayoutViews(layout);
    }

    public final void bindLayoutViews(RelativeLayout layout) {
        // Every control field below is re-read from the chosen layout, so after rotation the
        // fields point at the other orientation's views and need new listeners from
        // setupClickListeners.
        videoViewLayoutFrag = (FrameLayout) layout.findViewById(R.id.video_view_layout_frag);   // 视频区
        videoViewLayoutBottom = (FrameLayout) layout.findViewById(R.id.video_view_layout_bottom);   // 视频区

        tvStorageAvailable = (TextView) layout.findViewById(R.id.tvStorageAvailable);   // 内存提示
        sdStoragePb = (ProgressBar) layout.findViewById(R.id.pbStorgeUsageVolume);         // 存储空间占用百分比提示
        emmcTvStorageAvailable = (TextView) layout.findViewById(R.id.emmcTvStorageAvailable);   // 内存提示
        emmcStoragePb = (ProgressBar) layout.findViewById(R.id.emmcPbStorgeUsageVolume);         // 存储空间占用百分比提示
        ivBatteryCapacity = (ImageView) layout.findViewById(R.id.ivBatteryCapacity);
        ivWifiSignal = (ImageView) layout.findViewById(R.id.ivWifiSignal);                   // WIFI
        ivSettings = (ImageView) layout.findViewById(R.id.ivSettings);                       // 设置
        ivBrowseFile = (ImageView) layout.findViewById(R.id.ivBrowseFile);                   // 回放
        ivCommand = (ImageView) layout.findViewById(R.id.ivCommand);
        imgCameraToggle = layout.findViewById(R.id.imgCameraToggle);
        textToggleCamera = (TextView) layout.findViewById(R.id.textToggleCamera);
        layoutInfoBar = (LinearLayout) layout.findViewById(R.id.layoutInfoBar);
        layoutCommandBar = (RelativeLayout) layout.findViewById(R.id.layoutCommandBar);

        // The layout manager's orientation is set but the manager is not attached to any view
        // here; landscape also caches the display metrics.
        LinearLayoutManager layoutManager = new LinearLayoutManager(TestActivity.this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        } else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        sensorNumText = (TextView) layout.findViewById(R.id.sensor_num);
        sensorIdText = (TextView) layout.findViewById(R.id.sensor_id);
        // Hidden until updateRecordingState finds more than one camera.
        sensorIdText.setVisibility(View.INVISIBLE);
        sdInfoLayout = (RelativeLayout) layout.findViewById(R.id.sd_info_layout);
        emmcInfoLayout = (RelativeLayout) layout.findViewById(R.id.emmc_info_layout);
    }

    public final void exitPreview() {
        // A second call while an exit is already pending does nothing.
        if (exiting)
            return;

        // When the REC label is not visible, ExitPreviewRunnable starts on its own thread before
        // the screen is left.
        if (tvRec.getVisibility() != View.VISIBLE) {
            g_2.l(CLASS_NAME, "167893 未录像，正在开启录像...");
            new Thread(new ExitPreviewRunnable()).start();
        } else {
            g_2.l(CLASS_NAME, "167893 正在录像，不用开启");
        }

        // While the connecting overlay is up, the exit is deferred: the overlay switches to the
        // exiting text, the playback watchdog stops, and message 29 later finishes the activity
        // because exiting is set.
        if (isConnectingBlocked(false)) {
            g_2.l(CLASS_NAME, "在退出.." + exiting);

            showWaitingMessage(getString(R.string.exiting), 0);
            FileLogger.logEvent(CLASS_NAME, "按了退出，关闭播放线程");
            messageHandler.removeMessages(3);

            exiting = true;

            return;
        }

        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public final void onBackPressed() {
        g_2.l(CLASS_NAME, "点击了系统返回按钮 ");
        FileLogger.logToFile(CLASS_NAME, "点击了系统返回按钮", "logUrl.txt");

        super.onBackPressed();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileLogger.logEvent(CLASS_NAME, "预览页面按了系统返回");
            // Back is always consumed: a floating window exits, landscape returns to portrait, and
            // portrait exits through exitPreview.
            if (ActivityGuard.isFloatingWindow(getApplicationContext())) {
                exitPreview();                                                      // 悬浮窗点击返回退出栈
                return true;
            }
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 横屏切换到竖屏
                return true;
            } else {
                exitPreview();                                                      // 竖屏点击返回退出栈
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // The map, heartbeat busy flag, Wi-Fi receiver, player, sync pass and watchdog are all
        // stopped here, mirroring what onResume started.
        super.onPause();
        MapManager.getInstance().clear();
        if (mapView != null) {
            g_2.l(CLASS_NAME, "mapOper mapView.onPause()");
            mapView.mapPause();
        }
        HeartbeatManager.getInstance().setBusy(false);
        g_2.l(CLASS_NAME, "onPause");
        FileLogger.logEvent(CLASS_NAME, "退出了预览界面");
        // The receiver can be null when onResume returned early without a camera connection.
        WifiStateReceiver receiver = this.wifiStateReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.wifiStateReceiver = null;
        }
        registered = false;
        stopIjkPlayer();
        messageHandler.removeMessages(70);
        messageHandler.removeMessages(3);
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the resume counter written by onSaveInstanceState.
        testCount = bundle.getInt("testCount");
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            g_2.l(CLASS_NAME, "mapOper mapView.savedInstanceState()");
            mapView.mapSaveState(bundle);
        }
        bundle.putInt("testCount", testCount);
    }

    @Override
    public final void onStart() {
        super.onStart();
        g_2.l(CLASS_NAME, "onStart");
        // Skips the waiting overlay, the download receiver and the speed timer while
        // isStartupTimeout is true.
        if (isStartupTimeout()) {
            return;
        }
        showWaitingMessage(getString(R.string.waiting), 0);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, filter);
        refreshPreviewUi();
        if (CameraUtils.isWifiSpeedVisible(this)) {
            // The timer is created only if missing and ticks every second from the start; onStop
            // cancels and clears it, so the next onStart makes a new one.
            if (speedTimer == null) {
                speedTimer = new Timer();
            }
            speedTimer.scheduleAtFixedRate(new WifiSpeedTask(), 0L, 1000L);
        }
    }

    @Override
    public final void onStop() {
        // Undoes what onStart registered, cancels the auto-hide and the watchdog, and stops the
        // player.
        super.onStop();
        g_2.l(CLASS_NAME, "onStop");
        Timer timer = this.speedTimer;
        if (timer != null) {
            timer.cancel();
            this.speedTimer = null;
        }
        DownloadReceiver receiver = this.downloadReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            this.downloadReceiver = null;
        }
        messageHandler.removeCallbacks(fullScreenTask);
        FileLogger.logEvent(CLASS_NAME, "关闭播放线程2");
        messageHandler.removeMessages(3);
        stopIjkPlayer();
    }

    public final class MessageHandler extends Handler {
        public WeakReference<TestActivity> activityWeakReference = null;

        public MessageHandler(TestActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            // A cleared reference ends handling, so delayed messages cannot touch a collected
            // activity.
            TestActivity activity = activityWeakReference.get();

            if (activity == null) {
                g_2.l(CLASS_NAME, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            NumberLogLines.appendNumberAndLog(new StringBuilder("msg.what = "), msg.what, CLASS_NAME);
            switch (msg.what) {
                case 0:
                    showEmrPrompt(msg.arg1);
                    break;
                case 1:
                    activity.updateRecordingState();
                    break;
                case 2:
                    activity.tvPrompt.setText("");
                    break;
                case 3: {
                    // Message 3 is a playback watchdog: it logs the state and signal, with RSSI
                    // shifted by 120 so -60 dBm reads 60, restarts a stalled player with a full
                    // release, and reposts itself every 3 seconds.
                    blackView.setVisibility(View.GONE);
                    removeMessages(3);
                    if (videoView != null) {
                        WifiInfo currentInfo = wifiManager.getConnectionInfo();
                        String rssi = currentInfo != null ? "" + (currentInfo.getRssi() + 120) : "";
                        String tips = "预览状态 " + (videoView.isPlaying() ? "正在预览" : "不在预览") + " 信号强度 " + rssi;
                        FileLogger.logInfo(CLASS_NAME, tips);
                        FileLogger.logEvent(CLASS_NAME, tips);
                        if (!videoView.isPlaying()) {
                            if (!isWifiConnectedToCamera()) {
                                FileLogger.logInfo(CLASS_NAME, "未连接记录仪");
                            }
                            startIjkPlayer3(TestActivity.this, true);
                        } else if (speechState == 1) {
                            speechState = -2;
                            if (speechDialog == null) {
                                speechDialog = ConfirmDialog.create(getString(R.string.speech_activate),
                                        getString(R.string.speech_activate_tips),
                                        getString(R.string.cancel),
                                        getString(R.string.activate_immediately));
                                speechDialog.confirmListener = new FirmwareUpgradeListener(TestActivity.this);
                            }
                            if (!isFinishing())
                                speechDialog.show(getFragmentManager(), null);
                        }
                    } else {
                        FileLogger.logInfo(CLASS_NAME, "mVideoView == null");
                        g_2.n(CLASS_NAME, " mVideoView == null ");
                    }

                    sendEmptyMessageDelayed(3, 3000L);
                    break;
                }
                case 5:
                    showStoragePrompt(msg.arg1);
                    break;
                case 6: {
                    // Message 6 is the eMMC counterpart of showStoragePrompt: only camera types 2
                    // and 4 react, -1 clears the prompt and re-enables photos, any other resource
                    // is shown with an "EMMC:" prefix and disables photos.
                    int tips = msg.arg1;
                    CameraDevice device = Utility.cameraDevice;
                    if (device.getStreamProtocol().getCameraType() == 2 || device.getStreamProtocol().getCameraType() == 4) {
                        if (-1 == tips) {
                            tvPrompt.setText("");
                            ivCommand.setEnabled(true);
                        } else {
                            tvPrompt.setText("EMMC:" + getString(tips));
                            ivCommand.setEnabled(false);
                        }
                        tvPrompt.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 7:
                    activity.refreshPreviewUi();
                    break;
                case 8:
                    // Message 8 rebuilds the controls after rotation; forcing controlsHidden to
                    // true before toggleControlBar makes the bars appear and, in landscape,
                    // re-arms the auto-hide.
                    activity.updateLayoutForOrientation();
                    activity.setupClickListeners();
                    activity.controlsHidden = true;
                    activity.toggleControlBar();
                    activity.refreshPreviewUi();

                    activity.ivCommand.setEnabled(true);
                    activity.ivSettings.setEnabled(true);
                    activity.ivBrowseFile.setEnabled(true);

                    if (activity.dashboardView != null)
                        activity.dashboardView.contentView.requestLayout();
                    break;
                case 13:
                    activity.ivCommand.setEnabled(true);
                    activity.ivSettings.setEnabled(true);
                    activity.ivBrowseFile.setEnabled(true);
                    break;
                case 16: {
                    Intent intent = new Intent(activity, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    break;
                }
                case 28: {
                    String text = (String) msg.obj;
                    AppSettings.showToast(TestActivity.this, "播放" + text);
                    break;
                }
                case 29: {
                    androidx.activity.LogLines.appendAndLog(new StringBuilder("MSG_REFRESH_SENSOR_ID: mCamChnl = "), camChannel, CLASS_NAME);
                    String RtspURL = rtspUrl;
                    // Locked on the activity so the exiting check and the work that follows see
                    // one consistent state; an empty rtspUrl has the device build its URL from
                    // camChannel.
                    synchronized (activity) {
                        if (activity.exiting) {
                            FileLogger.logWarn(CLASS_NAME, "1578 点了返回键，退出");
                            activity.setResult(RESULT_CANCELED, null);
                            activity.finish();
                        } else {
                            if (TextUtils.isEmpty(RtspURL)) {
                                FileLogger.logWarn(CLASS_NAME, "1578 RtspURL " + RtspURL);
                                Utility.cameraDevice.buildRtspUrl(activity.camChannel);
                            }
                            if (!activity.isWifiConnectedToCamera()) {
                                FileLogger.logWarn(CLASS_NAME, "!isConnectDev() return");
                            } else if (!activity.registered) {
                                FileLogger.logWarn(CLASS_NAME, "1578 isRegister没有成功注册之前不允许同步");
                            }
                        }
                    }
                    break;
                }
                case 30: {
                    AppSettings.showToastRes(TestActivity.this, R.string.playback_mode_no_live_play);
                    Intent intent = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case 31: {
                    AppSettings.showToastRes(TestActivity.this, R.string.uvc_mode_no_live_play);
                    Intent intent = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case 32: {
                    AppSettings.showToastRes(TestActivity.this, R.string.storage_mode_no_live_play);
                    Intent intent = new Intent(TestActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case 40:
                    // Message 40 hides the waiting overlay and clears showingWaiting; message 50
                    // shows it with the text carried in msg.obj.
                    showingWaiting = false;
                    layoutEmrRecording.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    textEmrRecording.setVisibility(View.GONE);
                    break;
                case 50: {
                    showingWaiting = true;
                    String waitingText = (String) msg.obj;
                    layoutEmrRecording.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    textEmrRecording.setVisibility(View.VISIBLE);
                    textEmrRecording.setText(waitingText);
                    break;
                }
                case 55:
                    FileLogger.logInfo(CLASS_NAME, "设备wifi断开 退出");
                    // Message 55 fires 10 seconds after a Wi-Fi loss unless reconnection removed
                    // it.
                    exitPreview();
                    break;
                case 60:
                    finishBrowseLoading(TestActivity.this);
                    blackView.setVisibility(View.GONE);
                    break;
                case 66:
                    // Retries every 5 seconds until ActivityGuard reports the service running,
                    // then stops.
                    if (!ActivityGuard.isServiceRunning(getApplicationContext())) {
                        startMessageService();
                        messageHandler.sendEmptyMessageDelayed(66, 5000L);
                    }
                    break;
                case 70:
                    // Without a camera connection the sync pass is postponed by 1 second and tried
                    // again; once connected it runs TaskRunnable kind 1 on a new thread.
                    if (!isWifiConnectedToCamera()) {
                        FileLogger.logInfo(CLASS_NAME, "不是我们的记录仪");
                        g_2.l(CLASS_NAME, "73687565 不是我们的记录仪");
                        messageHandler.removeMessages(70);
                        messageHandler.sendEmptyMessageDelayed(70, 1000L);
                        break;
                    }
                    FileLogger.logToFile(CLASS_NAME, "syncState 线程开始...", "logAutoRecord.txt");
                    new Thread(new TaskRunnable(TestActivity.this, 1)).start();
                    break;
                case 80:
                    startDeviceSync(TestActivity.this);
                    break;
                case 90:
                    // Reposts itself every second for as long as the activity lives; getRtcTime
                    // does work only on the first pass after rtcTimePending is set.
                    getRtcTime(TestActivity.this);
                    messageHandler.sendEmptyMessageDelayed(90, 1000L);
                    break;
                case 110:
                    onSettingsClick(TestActivity.this);
                    break;
                case 120:
                    lockIcon.setVisibility(View.INVISIBLE);
                    break;
                case 404:
                    AppSettings.showToastRes(TestActivity.this, R.string.no_connect_chamhnl);
                    break;
                case 5015: {
                    boolean isPreviewActivityOpen = (Boolean) PreferenceUtil.get(getApplicationContext(), "redbot_preview_activity_setting", Boolean.FALSE);
                    redDot.setVisibility(isPreviewActivityOpen ? View.VISIBLE : View.GONE);
                    g_2.l(CLASS_NAME, "redbot 预览界面红点 " + isPreviewActivityOpen);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public static void playVideoPath(TestActivity listActivity, String urlInfo) {
        // Always releases the current player before switching to the given URL, and leaves rtspUrl
        // and playUrl untouched.
        listActivity.stopIjkPlayer();
        listActivity.previewHelper.setLoadingState(6);
        if (listActivity.progressBar.getVisibility() != View.VISIBLE) {
            listActivity.showWaitingMessage(listActivity.getString(R.string.waiting), 0);
        }
        listActivity.videoView.setVideoPath(urlInfo);
        listActivity.videoView.start();
    }

    public static void finishBrowseLoading(TestActivity previewActivity) {
        // Drops any pending show and hide before hiding now, so a delayed showWaitingMessage
        // cannot make the overlay reappear after the work has finished; it only posts messages, so
        // worker threads may call it.
        previewActivity.messageHandler.removeMessages(40);
        previewActivity.messageHandler.removeMessages(50);
        previewActivity.messageHandler.sendEmptyMessage(40);

        g_2.l(CLASS_NAME, "ivBrowseFile Click 加载完成");
    }

    public static void sendDelayedBrowseMessage(TestActivity previewActivity, long delayMillis) {
        // Replaces any earlier timeout, so only the last requested delay decides when the overlay
        // disappears.
        previewActivity.messageHandler.removeMessages(40);
        previewActivity.messageHandler.sendEmptyMessageDelayed(40, delayMillis);
    }

    public static boolean isTimeWithinTenSeconds(TestActivity previewActivity, long val) {
        // The absolute difference means a device clock ahead or behind both pass, and integer
        // division truncates: 10.9 s counts as 10 and passes, 11.0 s fails.
        long timeDifferenceSeconds = Math.abs(new Date().getTime() - val) / 1000L;

        g_2.l("TestManager", " 与现在时间相差 " + timeDifferenceSeconds + "秒");

        return timeDifferenceSeconds <= 10L;
    }

    public final void refreshCameraName() {
        CameraDevice device = Utility.cameraDevice;
        int cameraCount = device.getStreamProtocol().getPreviewList().size();
        int currentCamId = this.camId;
        // The index must be inside the preview list and not -1; an empty description keeps
        // whatever name was shown before.
        if (currentCamId < cameraCount && currentCamId != -1) {
            String devName = ((PreviewToggleInfo) device.getStreamProtocol().getPreviewList().get(this.camId)).getDesc();
            if (!TextUtils.isEmpty(devName)) {
                currentCameraText.setText(devName);
            }
            SettingItemsAndLog.logConcat("切换摄像头 设置文字 ", devName, CLASS_NAME);
        }
    }

    // 统计网速并显示信号强度
    public final class WifiSpeedTask extends TimerTask {
        @Override
        public final void run() {
            // The timer thread only posts to the main thread, where the label is updated.
            messageHandler.post(new Runnable() {
                @Override
                public final void run() {
                    long rxKb;
                    // When per-app traffic stats are unavailable the reading is 0; otherwise the
                    // device-wide received total in KB is used, so with 1-second ticks the change
                    // per tick is KB/s.
                    if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == -1L) {
                        rxKb = 0L;
                    } else {
                        rxKb = TrafficStats.getTotalRxBytes() / 1024L;
                    }
                    // On the first tick lastRxKb is -1, so the delta is 0.
                    long deltaKb = lastRxKb < 0 ? 0 : rxKb - lastRxKb;
                    lastRxKb = rxKb;
                    if (wifiSpeedText == null) {
                        g_2.n(CLASS_NAME, "mWifiSpeed == null");
                    } else {
                        int rssi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                                .getConnectionInfo().getRssi() + 120;
                        TextView speedView = wifiSpeedText;
                        double speed = deltaKb;
                        String speedText;
                        // 1536 KB in one tick shows as "1.50MB/s"; 512 KB shows as "512.00KB/s".
                        // The label also carries the RSSI shifted by 120, so -60 dBm appears as
                        // 60.
                        if (speed >= 1024.0) {
                            speedText = speedFormat.format(speed / 1024.0) + "MB/s";
                        } else {
                            speedText = speedFormat.format(speed) + "KB/s";
                        }
                        g_2.l(CLASS_NAME, "mWifiSpeed " + speedText);
                        speedView.setText(speedText + " " + rssi);
                    }
                }
            });
        }
    }

}
