/*
 * Runs the live preview screen for a camera reached over Wi-Fi. It plays the stream URL that the
 * active protocol lists in an IjkVideoView, and it keeps the recording, storage, GPS and
 * camera-switch widgets in step with what the device pushes or reports. Device pushes arrive
 * through SocketReceiver and are applied by handleSocketMsg. Worker threads and the cgiHandler
 * looper run blocking device commands and report back through MsgHandler or runOnUiThread.
 * MsgHandler's codes drive the loading overlay (50 shows, 40 hides), the 3 s player watchdog (3),
 * state sync (70) and the rebind after rotation (8). Shared device state lives in
 * Utility.cameraDevice, which onResume clears and resyncs.
 */
package com.taldeza.dv.activitys.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.Toast;

import androidx.activity.ProtocolAndWifiStrings;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.amap.api.col._3sl.NumberLogLines;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.aboutdevice.FirmwareUpgradeEeasytechActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.device.bean.PreviewToggleInfo;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.ui.Cicle;
import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.Bean.SatelliteSignalBean;
import com.prirolix.mapoper.view.DashboardView;
import com.prirolix.mapoper.view.MyMapView;

import app.activity.PermissionActivity;
import app.camera.CameraDevice;
import app.preview.tasks.AudioSettingUpdater;
import app.preview.tasks.BackButtonClickListener;
import app.preview.tasks.BeepConfigFetcher;
import app.preview.tasks.FirmwareUpgradeClickListener;
import app.preview.tasks.MapModelSaver;
import app.preview.tasks.OfflineMapDialogShower;
import app.preview.tasks.OpenDebugSettingsListener;
import app.preview.tasks.RefreshClickListener;
import app.preview.tasks.ReconnectOnCompletion;
import app.preview.tasks.RtcAttrFetcher;
import app.preview.tasks.RtcCheckFetcher;
import app.preview.tasks.RtcJsonFetcher;
import app.preview.tasks.RtcTestClickListener;
import f4.PlaybackHelper;
import device.HeartbeatManager;
import map.MapManager;
import guard.ActivityGuard;
import common.CommandResult;
import common.CommandResult2;
import settings.AppSettings;
import logging.FileLogger;
import sync.SyncMessage;
import dialog.ConfirmDialog;
import http.HttpClient;
import http.HttpResponse2;
import util.DateUtil;
import prefs.PreferenceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Almost all state sits in public fields that are read and written by the UI thread, the Timer
 * thread, the cgiHandler looper and the worker threads started from listeners. Only message 29
 * synchronizes on the activity. Worker threads reach the views by posting through handler or
 * runOnUiThread.
 */
public class PreviewActivity extends PermissionActivity {

    private static final String TAG = "PreviewActivity";

    public TextView rtcTestText;
    public LinearLayout rtcLayout;
    public Button sendCmdButton;
    public Button debugButton;
    public static final int DEFAULT_TAG = 0;
    public Cicle redDot;
    public TextView rtcTimeText;
    public RadioGroup decodeGroup;
    public View blackView;
    public RadioButton softDecodeButton;
    public RadioButton hardDecodeButton;
    public RelativeLayout landLayout = null;
    public RelativeLayout portLayout = null;
    public TextView promptText;
    public RelativeLayout emrRecordingLayout = null;
    public FrameLayout videoViewLayout;
    public IjkVideoView videoView;
    public FrameLayout videoViewLayoutFrag;
    public FrameLayout videoViewLayoutBottom;
    public TextView emrRecordingText;
    public ProgressBar loadingBar;
    public RelativeLayout sdInfoLayout = null;
    public RelativeLayout emmcInfoLayout = null;
    public TextView storageText;
    public ProgressBar storageBar;
    public ProgressBar emmcStorageBar;
    public TextView emmcStorageText;
    public ImageView videoIcon;
    public ImageView lockIcon;
    public TextView recText;
    public AlphaAnimation blinkAnimation;
    public ImageView batteryIcon;
    public ImageView wifiIcon;
    public TextView toggleCameraText;
    public ImageView settingsIcon;
    public ImageView browseIcon;
    public ImageView captureIcon;
    public TextView sensorIdText;
    public TextView sensorNumText;
    public ImageView fullScreenIcon;
    public ImageView fullScreenLandView;
    public ImageView gpsToggleView;
    public Button emrButton;
    public View cameraToggleView;
    public View cameraToggleLandView;
    public LinearLayout infoBar;
    public RelativeLayout commandBar;
    public TextView currentCameraText;
    public WifiManager wifiManager;
    public TextView wifiSpeedText;
    public TextView testText1;
    public TextView testText2;
    public TextView sdStatusText;
    /**
     * Counts onResume calls. It survives recreation through onSaveInstanceState and
     * onRestoreInstanceState under the key "testCount".
     */
    public int testCount = 0;
    /**
     * Created in onStart only when the Wi-Fi speed display is enabled, then cancelled and nulled
     * in onStop. A cancelled java.util.Timer cannot schedule again, so each onStart builds a new
     * one.
     */
    public Timer timer;
    public boolean isFlagS = false;
    /**
     * Latch for the emergency-recording prompt. showMessage sets it the first time
     * R.string.emr_recording is shown and skips later requests until a successful STATEMNG_EMR_END
     * clears it.
     */
    public boolean isEmrRecording = false;
    /**
     * isLoading and loadingMessage are set together by showLoading, before the overlay message is
     * handled. isConnecting reads both. Message 40 clears only isLoading, so loadingMessage keeps
     * the last text shown.
     */
    public boolean isLoading = false;
    public String loadingMessage = null;
    public int retryCount = 0;
    /**
     * Holds 1 for portrait and 2 for landscape, written by resizeVideoView from the configuration.
     * The full-screen button, the back key, touch handling and the control-bar auto-hide all
     * branch on it.
     */
    public int orientation = 1;
    /**
     * Dedicated looper thread for photo commands, so takePhoto blocks neither the UI nor other
     * workers. Posts run one at a time in the order they arrive. onDestroy quits the thread and
     * clears cgiHandler.
     */
    public HandlerThread cgiThread;
    public Handler cgiHandler;
    public PlaybackHelper playbackHelper;
    public DisplayMetrics displayMetrics;
    public SoundPool soundPool;
    /**
     * Maps the key "camera_click" to the sample id returned by SoundPool.load; the capture button
     * plays that id.
     */
    public HashMap soundIds = null;
    public ConfirmDialog upgradeDialog;
    public ConfirmDialog activateDialog;
    public ConfirmDialog confirmDialog;
    public DownloadReceiver downloadReceiver;
    public WifiStateReceiver wifiReceiver;
    public String pendingUrl = null;
    /**
     * Set by exitActivity when the user leaves while the overlay says connecting. Once set, later
     * exitActivity calls return at once and message 29 finishes the activity.
     */
    public boolean isExiting = false;
    public TableLayout hudView;
    public FullScreenTask fullScreenTask = null;
    public SocketReceiver socketReceiver;
    /**
     * Cleared in onPause. Message 29 only logs while it is false, and nothing here sets it to
     * true.
     */
    public boolean isRegistered = false;
    /**
     * When the value is 1 and the stream is playing, message 3 shows the activation dialog once
     * and moves the value to -2, so the dialog is not shown again.
     */
    public int speechState = -1;
    public MyMapView mapView;
    public DashboardView dashboard;
    /**
     * True while the info bar and command bar are hidden. toggleControlBars flips it, and
     * onTouchEvent first resyncs it from the bars' real visibility.
     */
    public boolean isFullScreenHidden = true;
    public View spaceMainView;
    public boolean isHeartbeatSent = false;
    public boolean isDeviceInfoLoaded = false;
    public int syncTimeAttempts = -1;
    public boolean isDeviceTypeSaved = false;
    /**
     * Set before a stop-recording thread starts from the browse or settings button. It is cleared
     * when that stop fails, when emergency recording blocks it, and on every onResume.
     */
    public boolean isSendStopRecording = false;
    /**
     * Index into the protocol's preview list. -1 means getCurrentCameraId found no camera;
     * startIjkPlayer2 maps -1 back to 0 before indexing.
     */
    public int camId = 0;
    public String camChannel = "1";
    public String rtspUrl = "";
    public String sdPrompt = "";
    public String sdPromptState = "";
    /**
     * String resource of the current SD prompt, or -1 for none; showPrompt treats -1 as clear the
     * text and enable capture.
     */
    public int sdPromptRes = -1;
    /**
     * One-shot gate for syncRtcTime. The first call clears it and starts the fetch; later calls
     * return at the gate while it stays false.
     */
    public boolean isGetRtcTime = true;
    public String nullString = null;
    public long lastSpeedTime = -1L;
    /**
     * Time of the last accepted camera-toggle click, used for the 1 s debounce.
     */
    public long lastClickTime = -1L;
    /**
     * Previous receive-byte sample in KB; -1 means no sample has been taken yet.
     */
    public long lastRxKb = -1L;
    /**
     * Two decimals for the speed text, so 1.5 formats as "1.50".
     */
    public DecimalFormat speedFormat = new DecimalFormat("0.00");
    /**
     * Marks that a switch to playback is in progress. The browse worker sets it before
     * enterPlayback; message 40 and onResume clear it.
     */
    public boolean isPlaybackPending = false;

    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * looper. The constructor keeps the activity in a WeakReference.
     */
    public final MsgHandler handler = new MsgHandler(this);

    /**
     * Hides both control bars. toggleControlBars and onResume post it 5 s after the bars appear,
     * only in landscape, and remove any earlier copy first so at most one timeout is pending.
     */
    public final class FullScreenTask implements Runnable {

        @Override
        public final void run() {
            com.bumptech.glide.manager.g_2.l(TAG, "Set FullScreen");
            isFullScreenHidden = true;
            infoBar.setVisibility(View.INVISIBLE);
            commandBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scheduled every 1 s by onStart on the Timer thread. It posts its work to handler, so the
     * TextView is only touched on the UI thread.
     */
    public final class WifiSpeedTask extends TimerTask {
        @Override
        public final void run() {

            handler.post(new Runnable() {
                @Override
                public final void run() {

                    // received kilobytes since boot
                    long nowTotalRxBytes = TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED
                            ? 0L : (TrafficStats.getTotalRxBytes() / 1024L);
                    // Speed is the difference between two samples taken one second apart, in KB:
                    // with lastRxKb at 10240 and a new reading of 11776 the value is 1536. The
                    // first sample after start only primes lastRxKb and reports 0. When per-UID
                    // counting is unsupported the reading is 0.
                    long calculationSpeed = lastRxKb < 0 ? 0 : nowTotalRxBytes - lastRxKb;
                    lastRxKb = nowTotalRxBytes;

                    if (wifiSpeedText == null) {
                        com.bumptech.glide.manager.g_2.n(TAG, "mWifiSpeed == null");
                    } else {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // The shown value is the connection RSSI plus 120, so a reading of -60
                        // displays as 60.
                        int dBm = wifiManager.getConnectionInfo().getRssi() + 120;
                        double speed = calculationSpeed;

                        String str;
                        // Values of 1024 KB or more switch to MB. The 1536 from above prints
                        // "1.50MB/s", while 900 prints "900.00KB/s".
                        if (speed >= 1024.0) {
                            str = speedFormat.format(speed / 1024.0) + "MB/s";
                        } else {
                            str = speedFormat.format(speed) + "KB/s";
                        }
                        com.bumptech.glide.manager.g_2.l(TAG, "mWifiSpeed " + str);
                        wifiSpeedText.setText(str + " " + dBm);
                    }
                }
            });
        }
    }

    /**
     * Registered in onResume for RSSI and network-state changes and unregistered in onPause, so
     * Wi-Fi loss is only acted on while the preview is in the foreground.
     */
    public final class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            com.bumptech.glide.manager.g_2.l(TAG, "WifiBroadcastReceiver action = " + action);
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // Maps RSSI onto five buckets, 0 to 4, which become the Wi-Fi icon's image level.
                int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                wifiIcon.setImageLevel(level);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                com.bumptech.glide.manager.g_2.l(TAG, "networkInfo.getDetailedState = " + networkInfo.getDetailedState());
                // Any network-state change that leaves the phone off a camera network ends the
                // preview through exitActivity. isConnectedToCamera re-reads WifiManager rather
                // than using the NetworkInfo carried by the broadcast.
                if (!isConnectedToCamera()) {
                    FileLogger.logInfo(TAG, "WIFI断开，正在退出... 当前wifi " + wifiInfo.getSSID());
                    AppSettings.showToast(getApplicationContext(), getString(R.string.connect_disconnect));
                    exitActivity();
                    return;
                }
                com.bumptech.glide.manager.g_2.l(TAG, "清除 设备wifi断开");
                // Still on the camera network, so a pending message 55, which would exit the
                // preview, is withdrawn.
                handler.removeMessages(55);
            }
        }
    }

    /**
     * Receives device messages broadcast under "com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION". It is
     * registered in onCreate and unregistered in onDestroy, so it also runs while paused and
     * checks ActivityGuard first. dataType 2 carries GPS, and 3 and 4 carry satellite signal lists
     * for two charts. Anything else, including the default 1, is parsed as a state message.
     */
    public final class SocketReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            com.bumptech.glide.manager.g_2.l(TAG, "socketsocket  " + intent.getAction());
            if (!ActivityGuard.isActivityAlive(PreviewActivity.this, TAG)) {
                com.bumptech.glide.manager.g_2.l(TAG, "socketsocket1 ");
                return;
            }

            String data = intent.getStringExtra("data");
            int dataType = intent.getIntExtra("dataType", 1);
            androidx.activity.NumberedStrings.logWithNumber("socketsocket2 dataType ", dataType, TAG);
            if (dataType == 2) {
                if (ActivityGuard.isActivityAlive(PreviewActivity.this, TAG)) {
                    // GPS text is decoded by the active stream protocol and handed to the shared
                    // MapManager, which updates the map.
                    DevGpsBean gpsBean = Utility.cameraDevice.getStreamProtocol().getGpsInfo(data);
                    MapManager.getInstance().updateLocation(gpsBean);
                }
            } else if (dataType == 3 || dataType == 4) {
                ArrayList<SatelliteSignalBean> mArrayList = null;
                if (ActivityGuard.isActivityAlive(PreviewActivity.this, TAG)) {
                    androidx.fragment.app.SettingItemsAndLog.logConcat("socketsocket4 ", data, TAG);
                    if (data != null && !data.equals("")) {
                        String mStringData;
                        try {
                            // The expected shape is an object with a "msgid" string and an "info"
                            // object holding a "value" string. Reading msgid throws when it is
                            // absent, so such a message ends with mStringData null and no list.
                            JSONObject jsonObject = new JSONObject(data);
                            jsonObject.getString("msgid");
                            JSONObject jsonObject2 = jsonObject.getJSONObject("info");
                            mStringData = jsonObject2.getString("value");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mStringData = null;
                        }

                        if (mStringData != null && !mStringData.equals("")) {
                            mArrayList = new ArrayList<>();
                            /*去掉空格，按 '-' 分割*/
                            String[] mStrings = mStringData.replace(" ", "").split("-");
                            if (mStrings.length > 0) {
                                String[] mString0 = mStrings[0].split(",");
                                int mSatelliteNum = 0;
                                if (mString0.length >= 4) {
                                    mSatelliteNum = Integer.parseInt(mString0[3]);
                                }

                                for (int i = 0; i < mStrings.length; i++) {
                                    /*去掉星号*xx 及之后的字符串，按 ',' 分割*/
                                    String mData = mStrings[i].split("\\*")[0];
                                    // The checksum after '*' is dropped. A sentence ending in ','
                                    // gets a '0' appended, because String.split discards trailing
                                    // empty fields, which would otherwise shorten the last group.
                                    if (mData.endsWith(",")) {
                                        mData += "0";
                                    }
                                    String[] mDataItem = mData.split(",");

                                    if (mDataItem.length >= 4) {
                                        // After four header fields come groups of four; each
                                        // group's first field is the number and its fourth field
                                        // the signal. For "S,2,1,08,01,40,083,46,02,17,308,41"
                                        // this yields (1,46) and (2,41). A trailing group with
                                        // fewer than four fields is skipped.
                                        for (int j = 4; j < mDataItem.length; j += 4) {
                                            if (j + 3 < mDataItem.length) {
                                                int mNumber = 0;
                                                int mDataItemRssi = 0;
                                                try {
                                                    mNumber = Integer.parseInt(mDataItem[j]);
                                                    mDataItemRssi = Integer.parseInt(mDataItem[j + 3]);
                                                } catch (Exception e) {
                                                    mDataItemRssi = 0;
                                                }
                                                SatelliteSignalBean satelliteSignalBean = new SatelliteSignalBean();
                                                satelliteSignalBean.setNumber(mNumber);
                                                satelliteSignalBean.setRssi(mDataItemRssi);
                                                satelliteSignalBean.setTotalSateCount(mSatelliteNum);
                                                mArrayList.add(satelliteSignalBean);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    MapManager mapManager = MapManager.getInstance();
                    // A null list means no data, bad JSON or an empty value, and then nothing is
                    // redrawn. Type 3 refreshes the first histogram. Type 4 also reveals the
                    // scroll view and feeds the second histogram. Both charts share the same
                    // caption views.
                    if (mArrayList == null) {
                        Log.e("MapManager", "socket3 list == null");
                    } else if (dataType == 3) {
                        MyMapView myMapView = mapManager.mapView;
                        if (myMapView != null) {
                            myMapView.histogramChart.setRefresh(true);
                            myMapView.histogramChart.setSignals(mArrayList, myMapView.histogramTextWhole, myMapView.histogramText);
                            myMapView.histogramChart.invalidate();
                            myMapView.histogramChart.requestLayout();
                        }
                    } else if (dataType == 4) {
                        MyMapView myMapView = mapManager.mapView;
                        if (myMapView != null) {
                            myMapView.histogramScrollView.setVisibility(View.VISIBLE);
                            myMapView.histogramChart2.setRefresh(true);
                            myMapView.histogramChart2.setSignals(mArrayList, myMapView.histogramTextWhole, myMapView.histogramText);
                            myMapView.histogramChart2.invalidate();
                            myMapView.histogramChart2.requestLayout();
                        }
                    }
                } else {
                    androidx.activity.NumberedStrings.logWithNumber("socketsocket3 dataType ", dataType, TAG);
                }
            } else {
                // Other types go through ShareAndMessageHelper.parseCameraMessage. Null results
                // are dropped, and only what == 0, whose obj is a SyncMessage, is applied.
                Message socketMsg = ShareAndMessageHelper.parseCameraMessage(data);
                androidx.fragment.app.SettingItemsAndLog.logConcat("socketsocket5 data ", data, TAG);
                if (socketMsg == null) {
                    com.bumptech.glide.manager.g_2.l(TAG, "socketsocket6 data ");
                    return;
                }
                NumberLogLines.appendNumberAndLog(new StringBuilder("socketsocket7 data "), socketMsg.what, TAG);
                if (socketMsg.what == 0) {
                    SyncMessage syncMsg = (SyncMessage) socketMsg.obj;
                    handleSocketMsg(syncMsg);
                }
            }

        }
    }

    // Applies a state message pushed by the device to the preview UI.
    private void handleSocketMsg(SyncMessage syncMsg) {

        String mode = syncMsg.mode;
        String arg1 = syncMsg.arg;
        String result = syncMsg.result;
        String eventid = syncMsg.eventId;
        String payload = syncMsg.payload;

        com.bumptech.glide.manager.g_2.l(TAG, "socketsocket8  " + "SyncMsg mode = " + mode + ", arg1 = " + arg1 + ", result = " + result + ", eventid = " + eventid + ", payload = " + payload);

        // Device modes without a live stream, and power-off, send the user back to
        // DeviceManagerActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
        // instance of it, and the event is not processed further. Only playback mode shows a toast
        // first.
        if ("PLAYBACK".equals(mode) || "STATEMNG_POWEROFF".equals(eventid)
                || "UVC".equals(mode) || "USB_STORAGE".equals(mode)) {

            if ("PLAYBACK".equals(mode)) {
                AppSettings.showToastRes(PreviewActivity.this, R.string.playback_mode_no_live_play);
            }
            Intent intent = new Intent(PreviewActivity.this, DeviceManagerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        switch (eventid) {
            case "STORAGEMNG_DEV_UNPLUGED":
                // Unplugging only forgets the card info; the storage widgets refresh on the next
                // updateCameraUi. The failure events below refresh at once instead.
                Utility.cameraDevice.sdCardInfo = null;
                break;

            case "STATEMNG_STOP":
                // Recording state changes are applied only on "SUCCESS". The new workStateName is
                // what updateCameraUi reads later to redraw the same icons.
                if ("SUCCESS".equals(result)) {
                    Utility.cameraDevice.workStateName = "STATEMNG_STOP";
                    videoIcon.clearAnimation();
                    videoIcon.setVisibility(View.GONE);
                    recText.setVisibility(View.GONE);
                }
                break;

            case "STATEMNG_EMR_BEGIN":
                if ("SUCCESS".equals(result)) {
                    Utility.cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";

                    lockIcon.setVisibility(View.VISIBLE);
                    showMessage(R.string.emr_recording);

                    // In test mode the second test line turns green to report that the emergency
                    // start succeeded.
                    if (AppSettings.testMode) {
                        testText2.setText("Gsensor 检测成功");
                        testText2.setTextColor(Color.GREEN);
                    }

                }
                break;

            case "STATEMNG_START":
                if ("SUCCESS".equals(result)) {
                    Utility.cameraDevice.workStateName = "STATEMNG_START";

                    videoIcon.setAnimation(blinkAnimation);
                    videoIcon.setVisibility(View.VISIBLE);
                    recText.setVisibility(View.VISIBLE);
                }
                break;

            case "STORAGEMNG_FS_CHECK_FAILED":
            case "STORAGEMNG_MOUNT_FAILED":
            case "STORAGEMNG_DEV_ERROR":
            case "STORAGEMNG_FS_EXCEPTION":
                // Storage failures drop the cached card info and redraw the whole camera UI,
                // including the no-card text from updateSdStorage.
                Utility.cameraDevice.sdCardInfo = null;

                updateCameraUi();
                break;

            case "STATEMNG_SETTING":
                // Setting changes are handed to AudioSettingUpdater with the event's arg, on a new
                // thread so it runs off the UI thread.
                new Thread(new AudioSettingUpdater(PreviewActivity.this, arg1)).start();
                break;

            case "STATEMNG_EMR_END":
                if ("SUCCESS".equals(result)) {
                    // Ending emergency recording returns to normal recording: the lock icon hides
                    // and isEmrRecording is cleared, so the next STATEMNG_EMR_BEGIN shows its
                    // prompt again.
                    Utility.cameraDevice.workStateName = "STATEMNG_START";

                    videoIcon.setAnimation(blinkAnimation);
                    videoIcon.setVisibility(View.VISIBLE);
                    recText.setVisibility(View.VISIBLE);
                    lockIcon.setVisibility(View.INVISIBLE);
                    isEmrRecording = false;
                }
                break;

            case "STATEMNG_TRIGGER":
                // Photo result pushed by the device; a failure is also appended to
                // "logException.txt".
                if ("SUCCESS".equals(result)) {
                    showMessage(R.string.saved);
                } else {
                    showMessage(R.string.unsaved);
                    FileLogger.logToFile(TAG, "拍照异常", "logException.txt");
                }
                break;

            default:
                break;
        }

        // Every event starting with STORAGE also maps its payload to an SD prompt. An unknown
        // payload leaves sdPromptRes unchanged, so the previous prompt is shown again.
        // "SDPROMPT_AVAILABLE" sets -1, which clears the prompt and re-enables capture.
        if (eventid.startsWith("STORAGE")) {
            switch (payload) {
                case "SDPROMPT_FORMAT_ING": {
                    sdPromptRes = R.string.sd_prompt_format_ing;
                    break;
                }

                case "SDPROMPT_FORMAT_FAILED": {
                    com.bumptech.glide.manager.g_2.l(TAG, " 格式化SD卡 R.string.sd_prompt_format_failed");
                    sdPromptRes = R.string.sd_prompt_format_failed;
                    break;
                }

                case "SDPROMPT_ERROR_PLUG": {
                    sdPromptRes = R.string.sd_prompt_error_plug;
                    break;
                }

                case "SDPROMPT_PROTOCOL_ERROR": {
                    sdPromptRes = R.string.sd_prompt_protocol_error;
                    break;
                }

                case "SDPROMPT_SPEED_LOW": {
                    sdPromptRes = R.string.sd_prompt_speed_low;
                    break;
                }

                case "SDPROMPT_DAMAGED_CHANGE": {
                    sdPromptRes = R.string.sd_prompt_damaged_change;
                    break;
                }

                case "SDPROMPT_PREPARING": {
                    sdPromptRes = R.string.sd_prompt_preparing;
                    break;
                }

                case "SDPROMPT_NEED_FORMAT": {
                    sdPromptRes = R.string.sd_prompt_need_format;
                    break;
                }

                case "SDPROMPT_BUTT": {
                    sdPromptRes = R.string.sd_prompt_butt;
                    break;
                }

                case "SDPROMPT_AVAILABLE": {
                    sdPromptRes = -1;
                    break;
                }

                case "SDPROMPT_OUT": {
                    com.bumptech.glide.manager.g_2.l(TAG, "未插SD卡");
                    sdPromptRes = R.string.sd_prompt_out;
                    // 未检测到SD卡时，修正页面状态
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    // Recording state is forced to null, and the icon and REC text are hidden. If
                    // card info is cached, its sizes become -1 before updateSdStorage redraws the
                    // storage widgets.
                    cameraDevice.workStateName = null;
                    videoIcon.clearAnimation();
                    videoIcon.setVisibility(View.INVISIBLE);
                    recText.setVisibility(View.INVISIBLE);
                    SdInfo sdCardInfo = cameraDevice.sdCardInfo;
                    if (sdCardInfo != null) {
                        sdCardInfo.setSdtotalspace(-1);
                        cameraDevice.sdCardInfo.setSdfreespace(-1);
                        updateSdStorage();
                    }
                    break;
                }

                default: {
                    break;
                }
            }

            // showPrompt ignores this call for "fvDvr" devices.
            showPrompt(sdPromptRes);
        }
    }

    /**
     * Starts or restarts playback. Pass true to release the current player first, as the watchdog
     * and the decode toggle do, or false for a path change on camera switch. The overlay shows
     * unless the loading bar is already visible. An empty or missing preview list ends the
     * preview. In stream model 0 each camera has its own entry chosen by camId. Other models
     * always open entry 0, and in model 1 the camera toggle switches channels with selectChannel
     * instead.
     */
    public static void startIjkPlayer2(PreviewActivity activity, boolean isIjkRelease) {
        com.bumptech.glide.manager.g_2.l(TAG, "47456 startIjkPlayer");
        if (isIjkRelease) {
            FileLogger.logDebug(TAG, "释放ijk");
            activity.stopIjkPlayer();
        }
        com.bumptech.glide.manager.g_2.l(TAG, "startIjkPlayer() " + activity.videoView.isPlaying());
        activity.playbackHelper.setState(4);
        if (activity.loadingBar.getVisibility() != View.VISIBLE) {
            activity.showLoading(activity.getString(R.string.waiting), 0L);
        }
        CameraDevice cameraDevice = Utility.cameraDevice;
        List list = cameraDevice.getStreamProtocol().getPreviewList();
        if (list == null || list.size() < 1) {
            activity.exitActivity();
        } else {
            if (activity.camId == -1) {
                activity.camId = 0;
            }
            PreviewToggleInfo info;
            int streamModel = cameraDevice.getStreamProtocol().getStreamModel();
            if (streamModel == 0) {
                info = (PreviewToggleInfo) list.get(activity.camId);
            } else {
                info = (PreviewToggleInfo) list.get(0);
            }
            activity.rtspUrl = info.getRtsp();
            activity.videoView.setVideoPath(activity.rtspUrl);
            FileLogger.logInfo(TAG, "343465 ijk播放器 开始播放..." + activity.rtspUrl);
            activity.videoView.start();
        }
    }

    /**
     * Runs on the browse worker thread after recording has stopped, so its sleeps and device calls
     * block only that thread. The protocol-specific preparation can abort with a toast; the
     * overlay then stays until the 10 s delayBrowseTimeout hides it. On success it opens
     * AlbumActvity with "filebrowserType" 2.
     */
    public static void openPlaybackAfterStop(PreviewActivity activity) {
        FileLogger.logToFile(TAG, "停止录像成功，进入回放", "logAutoRecord.txt");
        com.bumptech.glide.manager.g_2.l(TAG, "暂停录像成功");

        CameraDevice cameraDevice = Utility.cameraDevice;
        String protocolName = cameraDevice.getStreamProtocol().getProtocolName();
        switch (protocolName) {
            case "BelbeFen": {
                if (cameraDevice.getStreamProtocol().getCameraType() == 1) {
                    // On BelbeFen with sync state 1, the USB rear camera is switched to "0" before
                    // the album opens. A -1 code aborts.
                    if (cameraDevice.setUsbMode("0").code == -1) {
                        AppSettings.showToast(activity.getApplicationContext(), "暂停USB后拉摄像头失败");
                        FileLogger.logToFile(TAG, "进入回放线程结束10", "logAutoRecord.txt");
                        return;
                    }
                    com.bumptech.glide.manager.g_2.l(TAG, "暂停USB后拉摄像头成功");
                }
                break;
            }

            case "nortano": {
                // Nortano devices must be moved to mode "2" first. Any non-zero code aborts.
                int code = cameraDevice.getStreamProtocol().setWorkMode("2");
                if (code != 0) {
                    AppSettings.showToast(activity.getApplicationContext(), "error ");
                    FileLogger.logToFile(TAG, "进入回放线程结束11", "logAutoRecord.txt");
                    return;
                }
                break;
            }
            default:
        }

        // fvDvr devices get a fixed 3 s pause before the album opens; an interrupt is only logged
        // and the method continues.
        if (ProtocolAndWifiStrings.isProtocol(cameraDevice, "fvDvr")) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, AlbumActvity.class);
        intent.putExtra("filebrowserType", 2);
        activity.startActivity(intent);
    }

    /**
     * Shared by the settings icon and message 110. A tap while connecting shows a toast and
     * returns. A tap while the waiting overlay is up returns silently, so a double tap starts only
     * one thread. The overlay's hide is scheduled 10 s ahead as a fallback, and
     * StopRecordingRunnable runs on its own thread.
     */
    public static void onSettingsClick(PreviewActivity activity) {
        com.bumptech.glide.manager.g_2.l(TAG, "ivSettings Click");
        FileLogger.logToFile(TAG, "点击了记录仪设置按钮 ", "logUrl.txt");
        FileLogger.logToFile(TAG, "点击了记录仪设置按钮", "logAutoRecord.txt");
        if (activity.isConnecting(true)) {
            return;
        }
        if (activity.loadingBar.getVisibility() == View.VISIBLE) {
            if (activity.emrRecordingText.getText().toString().equals(activity.getString(R.string.waiting))) {
                return;
            }
        }
        activity.showLoading(activity.getString(R.string.waiting), 0L);
        activity.handler.removeMessages(40);
        activity.handler.sendEmptyMessageDelayed(40, 10000L);

        activity.isSendStopRecording = true;
        FileLogger.logToFile(TAG, "准备进入记录仪设置线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
        new Thread(new StopRecordingRunnable(activity)).start();
    }

    /**
     * Called every second by message 90. isGetRtcTime lets the fetch start only once; later calls
     * return at the gate. BelbeFen reads RTC attributes and HimDvr fetches the beep configuration,
     * each on a new thread. Other protocols start nothing but still clear the gate.
     */
    public static void syncRtcTime(PreviewActivity activity) {
        com.bumptech.glide.manager.g_2.l(TAG, "rtc getRtcTime()");
        if (!activity.isGetRtcTime) {
            com.bumptech.glide.manager.g_2.l(TAG, "rtc isGetRtcTime = false");
            return;
        }
        // The text "Not Supported" hides the RTC row and removes any queued message 90.
        if (activity.rtcTimeText.getText().equals("Not Supported")) {
            com.bumptech.glide.manager.g_2.l(TAG, "rtc123 隐藏rtc 时间");
            activity.rtcLayout.setVisibility(View.GONE);
            activity.handler.removeMessages(90);
        }
        activity.isGetRtcTime = false;
        CameraDevice cameraDevice = Utility.cameraDevice;
        String dvrType = cameraDevice.getStreamProtocol().getProtocolName();
        switch (dvrType) {
            case "BelbeFen": {
                com.bumptech.glide.manager.g_2.l(TAG, "获取RTC时间");
                new Thread(new RtcAttrFetcher(activity)).start();
                break;
            }

            case "HimDvr": {
                new Thread(new BeepConfigFetcher(activity)).start();
                break;
            }

            default:
                break;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.manager.g_2.l(TAG, "onCreate");
        FileLogger.logInfo(TAG, "进入预览界面");
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Later code null-checks mapView, dashboard, gpsToggleView, emrButton and
        // cameraToggleView, so either layout may omit them.
        if (CameraUtils.isGpsLayout(this)) {
            setContentView(R.layout.aigz_gps_main);
        } else {
            setContentView(R.layout.aigz_main);
        }

        System.currentTimeMillis();
        {
            // Type 1 is the default for BelbeFen. Protocols not listed send no init broadcast.
            int commType = 1;
            Intent intent = new Intent("action.communication.init");
            CameraDevice cameraDevice = Utility.cameraDevice;
            String name = cameraDevice.getStreamProtocol().getProtocolName();
            // Each known protocol gets its own port and IP extras and a type: HimDvr gets type 2
            // with an empty IP, eeasytechDvr type 4. Unknown protocols get -1.
            switch (name) {
                case "HimDvr":
                    intent.putExtra("extra_communication_port", 49142);
                    intent.putExtra("extra_communication_ip", "");
                    commType = 2;
                    break;

                case "eeasytechDvr":
                    intent.putExtra("extra_communication_port", 5000);
                    intent.putExtra("extra_communication_ip", "192.168.169.1");
                    commType = 4;
                    break;

                case "BelbeFen":
                    intent.putExtra("extra_communication_port", 9002);
                    intent.putExtra("extra_communication_ip", "192.168.0.1");
                    break;

                default:
                    commType = -1;
                    break;
            }

            if (commType != -1) {
                FileLogger.logWarn(TAG, "发送广播 ACTION_COMMUNICATION_INIT 初始化 " + commType);
                intent.putExtra("extra_communication_type", commType);
                sendBroadcast(intent);
            }
        }

        // Test mode binds the diagnostic widgets; outside it those fields stay null. The code that
        // touches testText1 and testText2 also checks AppSettings.testMode.
        if (AppSettings.testMode) {
            testText1 = findViewById(R.id.test1);
            testText2 = findViewById(R.id.test2);
            sdStatusText = findViewById(R.id.test3);
            rtcTestText = findViewById(R.id.testrtc);
            sendCmdButton = findViewById(R.id.sendTestCmd);
            debugButton = findViewById(R.id.goDebugModel);
            CameraDevice cameraDevice = Utility.cameraDevice;
            String name = cameraDevice.getStreamProtocol().getProtocolName();
            switch (name) {
                case "BelbeFen":
                    testText2.setVisibility(View.VISIBLE);
                    break;

                case "fvDvr":
                    rtcTestText.setVisibility(View.VISIBLE);
                    sendCmdButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // The RTC test command button is wired for three protocols, though only fvDvr makes it
            // visible here.
            if (ProtocolAndWifiStrings.isProtocol(cameraDevice, "HimDvr")
                    || ProtocolAndWifiStrings.isProtocol(cameraDevice, "fvDvr")
                    || ProtocolAndWifiStrings.isProtocol(cameraDevice, "BelbeFen")) {
                sendCmdButton.setOnClickListener(new RtcTestClickListener(this));
            }
            debugButton.setVisibility(View.VISIBLE);
            debugButton.setOnClickListener(new OpenDebugSettingsListener(this));

            rtcLayout = findViewById(R.id.rtcTimeLayout);
            rtcTimeText = (TextView) findViewById(R.id.testrtcTime);

            Button getRtcTimeText = (Button) findViewById(R.id.btnGetRtcTime);
            getRtcTimeText.setOnClickListener(new RefreshClickListener(this));
        }

        mapView = (MyMapView) findViewById(R.id.mapView);
        dashboard = (DashboardView) findViewById(R.id.dashboardView);
        spaceMainView = findViewById(R.id.spaceMain);
        fullScreenIcon = (ImageView) findViewById(R.id.imgFullScreen);
        fullScreenLandView = (ImageView) findViewById(R.id.imgFullScreenLand);
        gpsToggleView = (ImageView) findViewById(R.id.gpsViewToggle);
        currentCameraText = (TextView) findViewById(R.id.currentCamera);
        emrButton = (Button) findViewById(R.id.btnEmrbegin);
        wifiSpeedText = (TextView) findViewById(R.id.mWifiSpeed);
        videoViewLayout = (FrameLayout) findViewById(R.id.video_view_layout);
        blackView = findViewById(R.id.blackView);
        promptText = (TextView) findViewById(R.id.tvPrompt);

        landLayout = (RelativeLayout) findViewById(R.id.layoutFragLand);
        portLayout = (RelativeLayout) findViewById(R.id.layoutFragPort);

        emrRecordingLayout = (RelativeLayout) findViewById(R.id.layoutEmrRecording);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        emrRecordingText = (TextView) findViewById(R.id.textEmrRecording);
        emrRecordingText.setVisibility(View.VISIBLE);
        videoIcon = (ImageView) findViewById(R.id.video_icon);

        lockIcon = (ImageView) findViewById(R.id.lock);
        recText = (TextView) findViewById(R.id.tvRec);
        // Alpha goes from 1 to 0 in 500 ms and back, repeating forever, so the recording icon
        // blinks once per second.
        blinkAnimation = new AlphaAnimation(1.0F, 0.0F);
        blinkAnimation.setDuration(500L);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        videoIcon.setAnimation(blinkAnimation);

        // The back area may use either id, so backLayout is also looked up as R.id.backLayout when
        // R.id.title_back is missing.
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.title_back);
        if (backLayout == null) {
            backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        }

        redDot = (Cicle) findViewById(R.id.redDot);

        backLayout.setOnClickListener(new BackButtonClickListener(this));
        TextView title = (TextView) findViewById(R.id.title_content);
        CameraDevice cameraDevice = Utility.cameraDevice;
        // The title shows the name deviceName held before this point; assigning the SSID to
        // deviceName further down does not update it.
        title.setText(cameraDevice.deviceName);

        // The clock is shown only for HimDvr devices that are not eMMC devices.
        if (cameraDevice.getStreamProtocol().getProtocolName().equals("HimDvr") && !CameraUtils.isEmmcDevice(this)) {
            TextClock textClock = (TextClock) findViewById(R.id.tv_time);
            textClock.setVisibility(View.VISIBLE);
        }

        // Order matters: setupLayoutForOrientation binds the orientation-specific views that
        // bindClickListeners attaches to and that resizeVideoView resizes, so neither may run
        // earlier.
        setupLayoutForOrientation();
        bindClickListeners();

        resizeVideoView(null);

        initSoundPool();
        // Message 5015 shows or hides the settings red dot from the preference
        // "redbot_preview_activity_setting". It is sent again after map setup, with the same
        // effect.
        handler.sendEmptyMessage(5015);

        if (mapView != null) {
            com.bumptech.glide.manager.g_2.l(TAG, "mapOper mapView.onCreate()");
            int mapType = CameraUtils.getMapType(this);
            mapView.setMapType(mapType);
            // The map view receives the saved state. onResume, onPause, onSaveInstanceState and
            // onDestroy forward the matching lifecycle calls to it.
            mapView.mapCreate(savedInstanceState);
        }
        handler.sendEmptyMessage(5015);


        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        fullScreenTask = new FullScreenTask();
        // Own looper for photo commands. Its Handler is made after start(), because getLooper only
        // returns a looper once the thread is running.
        cgiThread = new HandlerThread("Thread for PHOTO/RECORD CGI");
        cgiThread.start();
        cgiHandler = new Handler(cgiThread.getLooper());
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            wifiInfo.getBSSID();
            // deviceName takes the SSID as WifiInfo returns it, normally wrapped in double quotes.
            cameraDevice.deviceName = wifiInfo.getSSID();
        }

        {
            // Unlike the Wi-Fi receiver, this receiver lives from onCreate to onDestroy.
            socketReceiver = new SocketReceiver();
            IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
            registerReceiver(socketReceiver, filter);
        }
        playbackHelper = new PlaybackHelper(this);
        playbackHelper.setState(4);
        playbackHelper.setState(4);

        //HUD 信息
        hudView = (TableLayout) findViewById(R.id.hud_view);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setVisibility(View.VISIBLE);
        // The HUD table is shown or hidden according to the saved preference and is handed to the
        // player below.
        hudView.setVisibility(CameraUtils.isHudShown(this) ? View.VISIBLE : View.GONE);

        // The native player libraries load once per process, before any IjkMediaPlayer is used.
        // native_profileBegin is paired with native_profileEnd in stopIjkPlayer.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        videoView.setHudView(hudView);
        // Prepared, completion and error callbacks; ReconnectOnCompletion handles the end of the
        // stream.
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
        videoView.setOnCompletionListener(new ReconnectOnCompletion(this));
        videoView.setOnErrorListener(new PlayerErrorListener(this));

        CameraDevice cameraDevice1 = Utility.cameraDevice;
    }

    /**
     * Shows the layout that matches the current configuration and rebinds the view fields to it.
     * It is called from onCreate and from message 8 after rotation, and bindClickListeners must
     * follow so the listeners reach the new views.
     */
    public final void setupLayoutForOrientation() {
        RelativeLayout layout;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portLayout.setVisibility(View.GONE);
            landLayout.setVisibility(View.VISIBLE);
            fullScreenLandView.setVisibility(View.VISIBLE);
            layout = landLayout;
        } else {
            landLayout.setVisibility(View.GONE);
            portLayout.setVisibility(View.VISIBLE);
            fullScreenLandView.setVisibility(View.GONE);
            layout = portLayout;
        }

        bindLayoutViews(layout);
    }

    /**
     * Overwrites every orientation-specific field with the matching child of the given layout, so
     * later code uses the same fields for either layout. An id missing from the layout leaves that
     * field null.
     */
    public final void bindLayoutViews(RelativeLayout v) {
        videoViewLayoutFrag = (FrameLayout) v.findViewById(R.id.video_view_layout_frag);
        videoViewLayoutBottom = (FrameLayout) v.findViewById(R.id.video_view_layout_bottom);
        sdInfoLayout = (RelativeLayout) v.findViewById(R.id.sd_info_layout);
        emmcInfoLayout = (RelativeLayout) v.findViewById(R.id.emmc_info_layout);
        storageText = (TextView) v.findViewById(R.id.tvStorageAvailable);
        storageBar = (ProgressBar) v.findViewById(R.id.pbStorgeUsageVolume);
        emmcStorageText = (TextView) v.findViewById(R.id.emmcTvStorageAvailable);
        emmcStorageBar = (ProgressBar) v.findViewById(R.id.emmcPbStorgeUsageVolume);
        batteryIcon = (ImageView) v.findViewById(R.id.ivBatteryCapacity);
        wifiIcon = (ImageView) v.findViewById(R.id.ivWifiSignal);
        settingsIcon = (ImageView) v.findViewById(R.id.ivSettings);
        browseIcon = (ImageView) v.findViewById(R.id.ivBrowseFile);
        captureIcon = (ImageView) v.findViewById(R.id.ivCommand);
        cameraToggleView = v.findViewById(R.id.imgCameraToggle);
        toggleCameraText = (TextView) v.findViewById(R.id.textToggleCamera);
        infoBar = (LinearLayout) v.findViewById(R.id.layoutInfoBar);
        commandBar = (RelativeLayout) v.findViewById(R.id.layoutCommandBar);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Metrics are measured once and cached; resizeVideoView reuses the same object.
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                PreviewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        } else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        sensorNumText = (TextView) v.findViewById(R.id.sensor_num);
        sensorIdText = (TextView) v.findViewById(R.id.sensor_id);
        // The sensor id starts hidden; updateCameraUi shows it when there is more than one camera.
        sensorIdText.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a music-stream pool for up to three simultaneous sounds and loads the click.
     * SoundPool.load is asynchronous, so a play right after creation may find the sample not yet
     * ready.
     */
    public final void initSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(attributes)
                .build();
        soundIds = new HashMap<>();
        soundIds.put("camera_click", soundPool.load(this, R.raw.camera_click, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public final void onLoadComplete(SoundPool sp, int sampleId, int status) {
                soundIds.size();
            }
        });
    }

    /**
     * Wires every button. It runs from onCreate and again from message 8, setting listeners on the
     * newly bound views. Views outside bindLayoutViews, such as cameraToggleLandView and the
     * decode group, are looked up here.
     */
    public final void bindClickListeners() {
        View emrView = emrButton;
        // The emergency button is hidden but still wired. A tap sends the "emrbegin" CGI request
        // on a worker thread and counts it as a success only with HTTP 200 and a body containing
        // "Success". It then hides the overlay and shows the result on the UI thread. The 10 s
        // delayBrowseTimeout covers a request that never returns.
        if (emrView != null) {
            emrView.setVisibility(View.GONE);
            emrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showLoading(getString(R.string.waiting), 0L);
                    delayBrowseTimeout(PreviewActivity.this, 10000L);
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            HttpResponse2 response = HttpClient.get("http://192.168.0.1/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=emrbegin");
                            int resId;
                            if (response.statusCode == 200 && response.content.contains("Success")) {
                                resId = R.string.operation_success;
                            } else {
                                resId = R.string.operation_failed;
                            }
                            final String message = PreviewActivity.this.getString(resId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    onBrowseFileLoaded(PreviewActivity.this);
                                    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }).start();
                }
            });
        }

        browseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                com.bumptech.glide.manager.g_2.l(TAG, "ivBrowseFile Click");
                FileLogger.logToFile(TAG, "点击了回放按钮", "logUrl.txt");
                FileLogger.logToFile(TAG, "点击了回放按钮", "logAutoRecord.txt");
                // Guards shared with capture and the upgrade dialog: show a toast while
                // connecting, and ignore a second tap while the waiting overlay is up.
                if (isConnecting(true)) {
                    return;
                }
                if (loadingBar.getVisibility() == View.VISIBLE
                        && emrRecordingText.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }
                com.bumptech.glide.manager.g_2.l(TAG, "ivBrowseFile Click 显示加载");
                showLoading(getString(R.string.waiting), 0L);
                // The overlay hides by itself after 10 s unless the playback flow hides it first.
                delayBrowseTimeout(PreviewActivity.this, 10000L);
                isSendStopRecording = true;
                FileLogger.logToFile(TAG, "准备进入回放线程开始 isSendStopRecording 赋值 true", "logAutoRecord.txt");
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // Work status is read from the device first. An emrRecord of "true" marks
                        // emergency recording, which cancels entry into playback and clears
                        // isSendStopRecording, leaving the overlay to its timeout.
                        CommandResult2 emrState = new CommandResult2();
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        cameraDevice.fillWorkStatus(emrState);
                        if ("true".equals(emrState.emrRecord)) {
                            cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
                        }
                        if ("STATEMNG_EMR_BEGIN".equals(cameraDevice.workStateName)) {
                            isSendStopRecording = false;
                            return;
                        }
                        isPlaybackPending = true;
                        // The device is told to enter playback before recording is stopped.
                        cameraDevice.getStreamProtocol().enterPlayback();
                        FileLogger.logToFile(TAG, "停止录像，准备进入回放 isSendStopRecording " + isSendStopRecording,
                                "logAutoRecord.txt");
                        // Stop is tried twice, 1 s apart. openPlaybackAfterStop runs on this
                        // thread after either success, and a second failure clears
                        // isSendStopRecording. The failure log reports the first attempt's code.
                        // An interrupt during the pause is rethrown as a RuntimeException.
                        CommandResult stopResult = cameraDevice.setRecording("stop");
                        if (stopResult.code != 0) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            if (cameraDevice.setRecording("stop").code != 0) {
                                isSendStopRecording = false;
                                FileLogger.logToFile(TAG, "停止录像失败，isSendStopRecording 赋值 false " + stopResult.code,
                                        "logAutoRecord.txt");
                            } else {
                                openPlaybackAfterStop(PreviewActivity.this);
                            }
                        } else {
                            openPlaybackAfterStop(PreviewActivity.this);
                        }
                        FileLogger.logToFile(TAG, "进入回放线程结束12", "logAutoRecord.txt");
                    }
                }).start();
            }
        });

        captureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FileLogger.logToFile(TAG, "点击了拍照按钮", "logUrl.txt");
                if (isConnecting(true)) {
                    return;
                }
                // On non-eMMC devices a photo needs storage: it is refused only when both
                // sdCardInfo and sdInfo are null or in state 2. With sdCardInfo in state 2 and
                // sdInfo null the toast appears; with sdInfo in state 0 the photo goes ahead.
                if (!CameraUtils.isEmmcDevice(getApplicationContext())) {
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    SdInfo sdCardInfo = cameraDevice.sdCardInfo;
                    if (sdCardInfo == null || 2 == sdCardInfo.getSdState()) {
                        SdInfo emmcSdCardInfo = cameraDevice.sdInfo;
                        if (emmcSdCardInfo == null || 2 == emmcSdCardInfo.getSdState()) {
                            AppSettings.showToastRes(PreviewActivity.this, R.string.no_sd_card);
                            return;
                        }
                    }
                }
                CameraDevice cameraDevice = Utility.cameraDevice;
                com.bumptech.glide.manager.g_2.l(TAG, cameraDevice.sdCardInfo == null ? "11111 sdCardInfo == null"
                        : "11111 getSdState() " + cameraDevice.sdCardInfo.getSdState());
                com.bumptech.glide.manager.g_2.l(TAG, cameraDevice.sdInfo == null ? "11111 emmcSdCardInfo == null"
                        : "11111 emmc getSdState()" + cameraDevice.sdInfo.getSdState());
                if (loadingBar.getVisibility() == View.VISIBLE
                        && emrRecordingText.getText().toString().equals(getString(R.string.waiting))) {
                    return;
                }
                showLoading(getString(R.string.waiting), 0L);
                // Short 1 s overlay; the photo result arrives separately as message 0.
                delayBrowseTimeout(PreviewActivity.this, 1000L);
                // When no pool exists it is built and this tap stays silent. Otherwise the click
                // plays at full volume, with no loop and at normal rate.
                if (soundPool == null) {
                    initSoundPool();
                } else {
                    com.bumptech.glide.manager.g_2.l(TAG, "mSoundPool 播放");
                    soundPool.play((Integer) soundIds.get("camera_click"), 1.0F, 1.0F, 0, 0, 1.0F);
                }
                // takePhoto runs on the cgiHandler thread, so taps queue one after another. The
                // result becomes message 0 carrying R.string.saved or R.string.unsaved, which
                // showMessage displays for one second.
                cgiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        CameraDevice cameraDevice = Utility.cameraDevice;
                        String param = cameraDevice.deviceIp;
                        CommandResult result = cameraDevice.getStreamProtocol().takePhoto(param);
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = result.code == 0 ? R.string.saved : R.string.unsaved;
                        handler.sendMessage(message);
                    }
                });
            }
        });

        View.OnClickListener fullScreenListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FileLogger.logToFile(TAG, "点击了全屏按钮" + orientation, "logUrl.txt");
                // With orientation locked the button leaves the preview. Otherwise it requests the
                // opposite orientation, and onConfigurationChanged does the resizing.
                if (ActivityGuard.isOrientationLocked()) {
                    exitActivity();
                } else if (orientation == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        fullScreenIcon.setOnClickListener(fullScreenListener);
        fullScreenLandView.setOnClickListener(fullScreenListener);
        cameraToggleLandView = findViewById(R.id.imgCameraToggleLand);
        View gpsView = gpsToggleView;
        if (gpsView != null) {
            // Flips the saved dashboard flag, applies it and swaps the icon; onResume applies the
            // same flag.
            gpsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (dashboard != null) {
                        boolean isGpsShow = !CameraUtils.isGpsViewShown(getApplicationContext());
                        dashboard.setVisibility(isGpsShow ? View.VISIBLE : View.GONE);
                        CameraUtils.setGpsViewShown(getApplicationContext(), isGpsShow);
                        gpsToggleView.setImageResource(isGpsShow ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
                    }
                }
            });
        }

        View.OnClickListener cameraToggleListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps within 1000 ms of the last accepted tap are dropped.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = currentTime;

                showLoading(getString(R.string.waiting), 0L);
                delayBrowseTimeout(PreviewActivity.this, 1000L);

                // camId advances and wraps: with two cameras, 1 becomes 2, which is not less than
                // 2, so it resets to 0.
                int nextCamId = ++camId;
                CameraDevice cameraDevice = Utility.cameraDevice;
                if (nextCamId >= cameraDevice.getStreamProtocol().getPreviewList().size()) {
                    camId = 0;
                }

                FileLogger.logToFile(TAG, "切换摄像头 点击切换摄像头按钮 " + camId, "logUrl.txt");
                int streamModel = cameraDevice.getStreamProtocol().getStreamModel();
                // Model 0 restarts the player on the new camera's own URL without releasing it.
                // Model 1 keeps the same stream and asks the device to switch channel on a worker
                // thread. On failure camId steps back, wrapping -1 to the last index, and the
                // label updates either way. Other models only move camId.
                if (streamModel == 0) {
                    updateCameraName();
                    startIjkPlayer2(PreviewActivity.this, false);
                } else if (streamModel == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            CameraDevice cameraDevice = Utility.cameraDevice;
                            if (cameraDevice.getStreamProtocol().selectChannel(camId) != 0) {
                                com.bumptech.glide.manager.g_2.l(TAG, "切换摄像头 切换失败 ");
                                if (--camId < 0) {
                                    camId = cameraDevice.getStreamProtocol().getPreviewList().size() - 1;
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    updateCameraName();
                                }
                            });
                        }
                    }).start();
                }
            }
        };
        cameraToggleLandView.setOnClickListener(cameraToggleListener);
        View toggleView = cameraToggleView;
        if (toggleView != null) {
            toggleView.setOnClickListener(cameraToggleListener);
        }

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSettingsClick(PreviewActivity.this);
            }
        });
        emrRecordingLayout.setOnTouchListener(new com.taldeza.dv.activitys.test.TouchConsumer());
        // Saved mode 0 checks hardware decoding and any other value checks software decoding. On
        // the first bind no listener is attached yet, so this check does not restart the player.
        decodeGroup = (RadioGroup) findViewById(R.id.radioSexDecode);
        softDecodeButton = (RadioButton) findViewById(R.id.radioSoft);
        hardDecodeButton = (RadioButton) findViewById(R.id.radioHard);
        (CameraUtils.getDecodeMode(getApplicationContext()).intValue() == 0 ? hardDecodeButton : softDecodeButton).setChecked(true);
        decodeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Either choice is saved and the player restarts with release; switching to
                // hardware decoding also resets the view first.
                if (checkedId == R.id.radioSoft) {
                    com.bumptech.glide.manager.g_2.l(TAG, "切换软解");
                    FileLogger.logInfo(TAG, "切换软解");
                    CameraUtils.setDecodeMode(getApplicationContext(), 1);
                } else if (checkedId == R.id.radioHard) {
                    com.bumptech.glide.manager.g_2.l(TAG, "切换硬解");
                    FileLogger.logInfo(TAG, "切换硬解");
                    videoView.reset();
                    CameraUtils.setDecodeMode(getApplicationContext(), 0);
                }
                startIjkPlayer2(PreviewActivity.this, true);
            }
        });
    }

    /**
     * Registered in onStart for download-complete broadcasts and unregistered in onStop.
     */
    public final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            long completeDownloadID = intent.getLongExtra("extra_download_id", -1L);
            // Only a download id of 0 is handled; every other id, including the -1 default, is
            // ignored.
            if (completeDownloadID != 0L) {
                com.bumptech.glide.manager.g_2.l(TAG, "Not my download file,ignore");
                return;
            }

            String finishDesc;
            File downloadFile = new File((String) null);
            if (!downloadFile.exists()) {
                if (0L == downloadFile.length()) {
                    downloadFile.delete();
                }
                finishDesc = "Snap error";
            } else {
                com.bumptech.glide.manager.g_2.l(TAG, "download finish = " + downloadFile.getName());
                finishDesc = downloadFile.getName();
            }

            AppSettings.showToast(PreviewActivity.this, finishDesc);
        }
    }

    /**
     * Sizes the three player frames for the given configuration, or for the current one when it is
     * null. getResolutions returns four ints: indexes 0 and 1 set the portrait ratio, and indexes
     * 2 and 3 give the video size, where -1 means ask the player. With no protocol, both pairs are
     * 640x480.
     */
    public final void resizeVideoView(Configuration newOrientation) {
        CameraDevice cameraDevice = Utility.cameraDevice;
        int[] sizes;
        if (cameraDevice.getStreamProtocol() == null) {
            sizes = new int[]{640, 480, 640, 480};
        } else {
            sizes = cameraDevice.getStreamProtocol().getResolutions();
        }

        if (newOrientation == null) {
            newOrientation = getResources().getConfiguration();
        }
        com.bumptech.glide.manager.g_2.l(TAG, newOrientation.toString());
        ViewGroup.LayoutParams playerLayoutParams = videoViewLayout.getLayoutParams();
        ViewGroup.LayoutParams playerFragLayoutParams = videoViewLayoutFrag.getLayoutParams();
        ViewGroup.LayoutParams playerBottomLayoutParams = videoViewLayoutBottom.getLayoutParams();

        if (newOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: all frames fill the parent, the map and spacer hide, and orientation
            // becomes 2. The other two frames get their unchanged params set back.
            orientation = 2;
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            videoViewLayout.setLayoutParams(playerLayoutParams);
            videoViewLayoutFrag.setLayoutParams(playerFragLayoutParams);
            videoViewLayoutBottom.setLayoutParams(playerBottomLayoutParams);

            spaceMainView.setVisibility(View.GONE);
            return;
        }
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
        }
        orientation = 1;

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            PreviewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        Log.e(TAG, "resizeSurfaceView: screenWidth" + screenWidth);
        Log.e(TAG, "resizeSurfaceView: screenHeight" + screenHeight);

        playerLayoutParams.width = screenWidth;
        // Portrait height follows the first ratio: a 1080 px wide screen with 640x480 gives
        // 1080*480/640 = 810 px, and the other two frames copy that height.
        playerLayoutParams.height = (int) (sizes[1] * screenWidth * 1.0F / sizes[0]);
        playerFragLayoutParams.width = screenWidth;
        playerFragLayoutParams.height = playerLayoutParams.height;
        playerBottomLayoutParams.width = playerLayoutParams.width;
        playerBottomLayoutParams.height = playerLayoutParams.height;

        spaceMainView.setVisibility(View.VISIBLE);
        int videoHeight = sizes[3];
        int videoWidth = sizes[2];
        // Video dimensions of -1 are taken from the player. When both are positive they override
        // the first ratio: 1920x1080 on a 1080 px screen gives 607 px, as the cast truncates
        // 607.5.
        if (videoHeight == -1 && videoView != null) {
            videoHeight = videoView.getmVideoHeight();
        }
        if (videoWidth == -1 && videoView != null) {
            videoWidth = videoView.getmVideoWidth();
        }
        com.bumptech.glide.manager.g_2.l("viewsize", "从播放器获取视频大小，videoHeight " + videoHeight + " videoWidth " + videoWidth);
        if (videoWidth > 0 && videoHeight > 0) {
            playerLayoutParams.height = (int) (screenWidth * videoHeight * 1.0F / videoWidth);
            playerFragLayoutParams.height = playerLayoutParams.height;
            playerBottomLayoutParams.height = playerLayoutParams.height;

            com.bumptech.glide.manager.g_2.l(
                    "viewsize",
                    String.format("Screen:[%d,%d], Video:[%d,%d], Set ijkplayerview:[%d,%d]", screenWidth, screenHeight, videoWidth,
                            videoHeight, playerLayoutParams.width, playerLayoutParams.height));
        }

        videoViewLayout.setLayoutParams(playerLayoutParams);
        videoViewLayoutFrag.setLayoutParams(playerFragLayoutParams);
        videoViewLayoutBottom.setLayoutParams(playerBottomLayoutParams);
    }


    /**
     * Redraws the camera count, the current camera label, the recording icons and storage. With
     * one or no preview entry the toggles hide and the single-sensor text shows. With more, the
     * landscape toggle also depends on ActivityGuard.isLandToggleEnabled, and the label comes from
     * camId when it is in range. A null workStateName leaves the recording icons untouched; any
     * unrecognised state hides them.
     */
    public final void updateCameraUi() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        if (cameraDevice.getStreamProtocol().getPreviewList().size() <= 1) {
            FileLogger.logToFile(TAG, "不显示切换图标", "doubleCamera.txt");
            if (cameraToggleView != null) {
                cameraToggleView.setVisibility(View.GONE);
            }
            if (toggleCameraText != null) {
                toggleCameraText.setVisibility(View.GONE);
            }
            cameraToggleLandView.setVisibility(View.GONE);
            sensorNumText.setText(getResources().getString(R.string.dan_sensor));
            sensorIdText.setVisibility(View.INVISIBLE);
        } else {

            FileLogger.logToFile(TAG, "显示切换图标", "doubleCamera.txt");
            if (cameraToggleView != null) {
                cameraToggleView.setVisibility(View.VISIBLE);
            }
            if (toggleCameraText != null) {
                toggleCameraText.setVisibility(View.VISIBLE);
            }
            if (ActivityGuard.isLandToggleEnabled(getApplicationContext())) {
                cameraToggleLandView.setVisibility(View.VISIBLE);
            } else {
                cameraToggleLandView.setVisibility(View.GONE);
            }

            sensorNumText.setText(getResources().getString(R.string.shuang_sensor));
            sensorIdText.setVisibility(View.VISIBLE);
            currentCameraText.setVisibility(View.VISIBLE);
            if (camId < cameraDevice.getStreamProtocol().getPreviewList().size() && camId >= 0) {
                String desc = ((PreviewToggleInfo) cameraDevice.getStreamProtocol().getPreviewList().get(camId)).getDesc();
                currentCameraText.setText(desc);
            }
        }


        androidx.activity.LogLines.appendAndLog(new StringBuilder("更新加锁图标 "), cameraDevice.workStateName, TAG);

        String workState = cameraDevice.workStateName;
        if (workState != null) {
            if (workState.equals("STATEMNG_EMR_BEGIN")) {
                videoIcon.setAnimation(blinkAnimation);
                videoIcon.setVisibility(View.VISIBLE);
                recText.setVisibility(View.VISIBLE);

                lockIcon.setVisibility(View.VISIBLE);
                // showMessage shows this prompt only while isEmrRecording is false, so repeated
                // redraws do not repeat it.
                showMessage(R.string.emr_recording);
            } else if (workState.equals("STATEMNG_START")) {
                videoIcon.setAnimation(blinkAnimation);
                videoIcon.setVisibility(View.VISIBLE);
                recText.setVisibility(View.VISIBLE);

                lockIcon.setVisibility(View.INVISIBLE);
            } else {
                videoIcon.clearAnimation();
                videoIcon.setVisibility(View.INVISIBLE);
                recText.setVisibility(View.INVISIBLE);
            }
        }

        batteryIcon.setImageBitmap(null);

        updateSdStorage();
        // emmc的sd容量显示
        updateEmmcStorage();
    }

    /**
     * eMMC storage is shown only for camera types 2 and 4; other types hide it. Valid data needs
     * state 0 or 1, a positive total and a non-negative free size. Then the bar's maximum is the
     * total, its progress is the used space, and the text divides by 1000: total 64000 and free
     * 16000 show "48.0G/64.0G". An EmmcPromptThread starts on every refresh for these types,
     * whether the data is valid or not.
     */
    public final void updateEmmcStorage() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        int syncState = cameraDevice.getStreamProtocol().getCameraType();
        if (syncState != 2 && syncState != 4) {
            emmcStorageText.setVisibility(View.INVISIBLE);
            emmcStorageBar.setVisibility(View.INVISIBLE);
            if (emmcInfoLayout != null) {
                emmcInfoLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }

        emmcStorageText.setVisibility(View.VISIBLE);
        SdInfo emmcSdCardInfo = cameraDevice.sdInfo;
        if (emmcSdCardInfo != null && (emmcSdCardInfo.getSdState() == 0 || emmcSdCardInfo.getSdState() == 1) && emmcSdCardInfo.getSdtotalspace() > 0 && emmcSdCardInfo.getSdfreespace() >= 0) {
            emmcStorageBar.setVisibility(View.VISIBLE);
            if (emmcInfoLayout != null) {
                emmcInfoLayout.setVisibility(View.VISIBLE);
            }
            emmcStorageBar.setMax(emmcSdCardInfo.getSdtotalspace());
            emmcStorageBar.setProgress(emmcSdCardInfo.getSdtotalspace() - emmcSdCardInfo.getSdfreespace());
            emmcStorageText.setText(String.format("%.1fG/%.1fG " + getString(R.string.memory_storage),
                    (emmcSdCardInfo.getSdtotalspace() - emmcSdCardInfo.getSdfreespace()) / 1000.0F,
                    emmcSdCardInfo.getSdtotalspace() / 1000.0F));
        } else {
            if (emmcSdCardInfo == null) {
                com.bumptech.glide.manager.g_2.l(TAG, "emmc sd CAMERA_DEVICE.sdCardInfo == null");
            } else {
                com.bumptech.glide.manager.g_2.l(TAG, "emmc sdState " + emmcSdCardInfo.getSdState());
                com.bumptech.glide.manager.g_2.l(TAG, "emmc sdtotalspace " + emmcSdCardInfo.getSdtotalspace());
                com.bumptech.glide.manager.g_2.l(TAG, "emmc sdfreespace " + emmcSdCardInfo.getSdfreespace());
            }
            emmcStorageBar.setVisibility(View.INVISIBLE);
            emmcStorageText.setText(R.string.no_memory_storage);
        }
        new EmmcPromptThread(this).start();
    }

    /**
     * Shows the description of the preview entry at camId. An out-of-range index or -1 leaves the
     * label alone, and an empty description keeps the old text.
     */
    public final void updateCameraName() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        int size = cameraDevice.getStreamProtocol().getPreviewList().size();
        if (camId < size && camId != -1) {
            String desc = ((PreviewToggleInfo) cameraDevice.getStreamProtocol().getPreviewList().get(camId)).getDesc();
            if (!TextUtils.isEmpty(desc)) {
                currentCameraText.setText(desc);
            }
            androidx.fragment.app.SettingItemsAndLog.logConcat("切换摄像头 设置文字 ", desc, TAG);
        }
    }

    /**
     * Storage widgets are hidden entirely when the protocol reports no storage info. Otherwise
     * DateUtil.isSdInfoValid chooses between the usage bar and a no-card text. The bar uses the
     * same arithmetic as updateEmmcStorage, with an external-storage suffix on eMMC devices.
     * HimDvr devices start a PromptInfoThread on each refresh.
     */
    public final void updateSdStorage() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        boolean supported = cameraDevice.getStreamProtocol().isStorageInfoSupported();
        if (!supported) {
            storageText.setVisibility(View.INVISIBLE);
            storageBar.setVisibility(View.INVISIBLE);
            if (sdInfoLayout != null) {
                sdInfoLayout.setVisibility(View.INVISIBLE);
            }
            return;
        }

        storageText.setVisibility(View.VISIBLE);
        if (DateUtil.isSdInfoValid()) {
            storageBar.setVisibility(View.VISIBLE);
            storageBar.setMax(cameraDevice.sdCardInfo.getSdtotalspace());
            storageBar.setProgress(cameraDevice.sdCardInfo.getSdtotalspace() - cameraDevice.sdCardInfo.getSdfreespace());
            String stridString = "";
            Boolean externalStorage = CameraUtils.isEmmcDevice(PreviewActivity.this);
            if (externalStorage) {
                stridString = getString(R.string.external_storage);
            }
            storageText.setText(String.format("%.1fG/%.1fG " + stridString, (cameraDevice.sdCardInfo.getSdtotalspace() - cameraDevice.sdCardInfo.getSdfreespace()) / 1000.0F, cameraDevice.sdCardInfo.getSdtotalspace() / 1000.0F));
        } else {
            if (cameraDevice.sdCardInfo == null) {
                com.bumptech.glide.manager.g_2.l(TAG, "sd CAMERA_DEVICE.sdCardInfo == null");
            } else {
                com.bumptech.glide.manager.g_2.l(TAG, " sdState " + cameraDevice.sdCardInfo.getSdState());
                com.bumptech.glide.manager.g_2.l(TAG, " sdtotalspace " + cameraDevice.sdCardInfo.getSdtotalspace());
                com.bumptech.glide.manager.g_2.l(TAG, " sdfreespace " + cameraDevice.sdCardInfo.getSdfreespace());
            }

            storageBar.setVisibility(View.INVISIBLE);
            boolean externalStorage = CameraUtils.isEmmcDevice(PreviewActivity.this);
            int sdTextRes;
            if (externalStorage) {
                sdTextRes = R.string.no_external_storage;
            } else {
                sdTextRes = R.string.error_no_sd;
            }
            storageText.setText(sdTextRes);
        }

        if (ProtocolAndWifiStrings.isProtocol(cameraDevice, "HimDvr")) {
            new PromptInfoThread(this).start();
        }

    }

    /**
     * Full redraw plus the capture icon variant for the current orientation. It runs on onStart,
     * on messages 7 and 8, and when touch shows the landscape bars.
     */
    public final void refreshControls() {
        updateCameraUi();

        browseIcon.setVisibility(View.VISIBLE);
        if (orientation == 1) {
            captureIcon.setImageResource(R.drawable.selector_capture);
        } else {
            captureIcon.setImageResource(R.drawable.selector_capture_land);
        }

        settingsIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the activity handles the rotation itself instead of being recreated. The frames
     * resize at once, while the layout swap and listener rebinding go through message 8. Removing
     * queued 8s first turns quick rotations into one rebind.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.bumptech.glide.manager.g_2.l(TAG, "onConfigurationChanged " + newConfig.orientation);

        resizeVideoView(newConfig);
        handler.removeMessages(8);
        handler.sendEmptyMessage(8);
    }

    /**
     * Connected means there is a WifiInfo with a non-empty BSSID and SSID, a BSSID other than all
     * zeros, supplicant state COMPLETED, and an SSID that SsidUtils accepts once its quotes are
     * stripped. The first failing check is logged to the file, and false is returned.
     */
    public final boolean isConnectedToCamera() {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        String descr;
        if (currentInfo == null) {
            descr = "currentInfo == null";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            descr = "getBSSID == null";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (TextUtils.isEmpty(currentInfo.getSSID())) {
            descr = "getSSID == null";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (currentInfo.getSupplicantState() == null) {
            descr = "getSupplicantState == null";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (currentInfo.getBSSID().equals("00:00:00:00:00:00")) {
            descr = "getBSSID().equals(\"00:00:00:00:00:00\")";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (!currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            descr = "not SupplicantState.COMPLETED";
            com.bumptech.glide.manager.g_2.n(TAG, descr);
        } else if (!SsidUtils.isCameraWifi(currentInfo.getSSID().replace("\"", ""))) {
            com.bumptech.glide.manager.g_2.n(TAG, "not CameraWifi " + currentInfo.getSSID());
            descr = "not CameraWifi " + currentInfo.getSSID();
        } else {
            com.bumptech.glide.manager.g_2.l(TAG, "check wifi success !");
            return true;
        }
        FileLogger.logDebug(TAG, descr);
        return false;
    }

    /**
     * Returns false only while the inherited resumed flag is false. For eMMC devices it loads eMMC
     * info when none is cached or the stored prompt state is "SDPROMPT_FORMAT_ING", then logs the
     * state. It posts updateEmmcStorage with runOnUiThread, so it can be called from a worker
     * thread. Other devices are only logged.
     */
    public final boolean checkSyncState() {
        if (!resumed) {
            return false;
        }
        if (CameraUtils.isEmmcDevice(getApplicationContext())) {
            CameraDevice cameraDevice = Utility.cameraDevice;
            if (cameraDevice.sdInfo == null || !TextUtils.isEmpty(sdPromptState) && sdPromptState.equals("SDPROMPT_FORMAT_ING")) {
                com.bumptech.glide.manager.g_2.l(TAG, "73687565 emmc 未获取到sd卡状态,开始获取");
                cameraDevice.sdInfo = new SdInfo();
                cameraDevice.getStreamProtocol().loadEmmcInfo(cameraDevice.sdInfo);
                com.bumptech.glide.manager.g_2.l(TAG, "73687565 emmc" + cameraDevice.sdInfo.toString());

                if (cameraDevice.sdInfo == null) {
                    com.bumptech.glide.manager.g_2.n(TAG, "73687565 emmc 获取SD卡状态失败");
                    handler.removeMessages(70);
                    handler.sendEmptyMessageDelayed(70, 2500L);
                    FileLogger.logToFile(TAG, "syncState 线程结束9", "logAutoRecord.txt");
                    return false;
                }
                com.bumptech.glide.manager.g_2.l(TAG, "73687565 emmc 获取SD卡状态成功");

                // States 0, 2 and 3 are logged; the widget refresh follows for every state.
                switch (cameraDevice.sdInfo.getSdState()) {
                    case 0: {
                        com.bumptech.glide.manager.g_2.l(TAG, "73687565 emmc SD卡正常");
                        break;
                    }

                    case 2: {
                        FileLogger.logError(TAG, "73687565 emmc 未检测到SD卡");
                        break;
                    }

                    case 3: {
                        FileLogger.logError(TAG, "73687565 emmc SD卡满");
                        break;
                    }
                    default:
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        updateEmmcStorage();
                    }
                });
            }
        } else {
            com.bumptech.glide.manager.g_2.l(TAG, "73687565 不是 emmc 设备 " + Utility.cameraDevice.getStreamProtocol().getCameraType());
        }
        return true;
    }

    /**
     * Tears down playback in order: stop, release, then the background player, and ends the native
     * profiling that onCreate began. onPause, onStop and startIjkPlayer2 with release all call it,
     * so it runs several times on a normal exit.
     */
    public final void stopIjkPlayer() {
        com.bumptech.glide.manager.g_2.l(TAG, "stopIjkPlayer");
        videoView.stopPlayback();
        videoView.release(true);
        videoView.releaseBackgroundPlayer();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * From Android O, a service started from the background needs startForegroundService, and the
     * service must then call startForeground within the platform's time limit.
     */
    @Override
    public final void startMessageService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(new Intent(getApplicationContext(), MessageService.class));
        } else {
            getApplicationContext().startService(new Intent(getApplicationContext(), MessageService.class));
        }
    }

    /**
     * Leaves the preview at most once. If the REC label is hidden, an ExitPreviewLogRunnable
     * thread starts first. While the overlay says connecting, finishing is deferred: the overlay
     * switches to the exiting text, the watchdog message 3 is removed and isExiting is set, so
     * message 29 finishes the activity when it next runs. Otherwise the activity finishes at once
     * with RESULT_CANCELED.
     */
    public final void exitActivity() {
        com.bumptech.glide.manager.g_2.l(TAG, "background exitActivity()");
        if (isExiting) {
            return;
        }

        if (recText.getVisibility() != View.VISIBLE) {
            com.bumptech.glide.manager.g_2.l(TAG, "167893 未录像，正在开启录像...");
            new Thread(new ExitPreviewLogRunnable()).start();
        } else {
            com.bumptech.glide.manager.g_2.l(TAG, "167893 正在录像，不用开启");
        }


        if (isConnecting(false)) {
            com.bumptech.glide.manager.g_2.l(TAG, "在退出.." + isExiting);
            showLoading(getString(R.string.exiting), 0L);
            FileLogger.logDebug(TAG, "按了退出，关闭播放线程");
            handler.removeMessages(3);
            isExiting = true;
            return;
        }
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Flips both bars. Showing them cancels a pending auto-hide and, in landscape, schedules a new
     * one 5 s later.
     */
    public final void toggleControlBars() {
        if (!isFullScreenHidden) {
            infoBar.setVisibility(View.INVISIBLE);
            commandBar.setVisibility(View.INVISIBLE);
            isFullScreenHidden = true;
        } else {
            infoBar.setVisibility(View.VISIBLE);
            commandBar.setVisibility(View.VISIBLE);
            isFullScreenHidden = false;
            handler.removeCallbacks(fullScreenTask);
            if (orientation == 2) {
                handler.postDelayed(fullScreenTask, 5000L);
            }
        }
    }

    /**
     * In portrait an ACTION_UP returns false, leaving it unconsumed; every other event returns
     * true. In landscape an ACTION_UP first takes the hidden flag from the info bar's real
     * visibility, then toggles the bars and refreshes the controls when they are now shown.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (orientation == 1) {
                return false;
            }
            isFullScreenHidden = (infoBar.getVisibility() != View.VISIBLE);
            toggleControlBars();
            if (!isFullScreenHidden) {
                refreshControls();
            }
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        com.bumptech.glide.manager.g_2.l(TAG, "点击了系统返回按钮 ");
        FileLogger.logToFile(TAG, "点击了系统返回按钮", "logUrl.txt");
        super.onBackPressed();
    }

    /**
     * Back in portrait, or with orientation locked, exits through exitActivity. In landscape it
     * only rotates back to portrait. The key is consumed either way, and super is not called for
     * it.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileLogger.logDebug(TAG, "预览页面按了系统返回");
            if (ActivityGuard.isOrientationLocked() || orientation != 2) {
                exitActivity();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        testCount = savedInstanceState.getInt("testCount");
    }

    /**
     * Saves the map state when a map exists, plus testCount, which onRestoreInstanceState reads
     * back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            com.bumptech.glide.manager.g_2.l(TAG, "mapOper mapView.savedInstanceState()");
            mapView.mapSaveState(outState);
        }
        outState.putInt("testCount", testCount);
    }

    /**
     * Skips setup when isTimeOverdue is true, leaving no download receiver or timer; onStop
     * handles both being null. Otherwise it shows the overlay, registers the download receiver,
     * redraws the controls and, when enabled, starts the speed timer at once with a 1 s period.
     */
    @Override
    public final void onStart() {
        super.onStart();
        com.bumptech.glide.manager.g_2.l(TAG, "onStart");
        if (isTimeOverdue()) {
            return;
        }
        showLoading(getString(R.string.waiting), 0L);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(downloadReceiver, filter);
        refreshControls();
        if (CameraUtils.isWifiSpeedShown(this)) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.scheduleAtFixedRate(new WifiSpeedTask(), 0L, 1000L);
        }
    }

    /**
     * Undoes onStart and stops playback: the timer, download receiver, pending auto-hide and
     * watchdog are cancelled before the player is torn down.
     */
    @Override
    public final void onStop() {
        super.onStop();
        com.bumptech.glide.manager.g_2.l(TAG, "onStop");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        handler.removeCallbacks(fullScreenTask);
        FileLogger.logDebug(TAG, "关闭播放线程2");
        handler.removeMessages(3);
        stopIjkPlayer();
    }

    /**
     * Clears every queued message and callback first, so none of the self-reposting messages (3,
     * 66, 70, 90) runs again from the queue. It then quits the photo looper, unregisters the
     * socket receiver and marks the shared device state "WORK_STATE_IDLE". A RegisterRetryThread
     * and a PreviewStartLogRunnable thread start, and super.onDestroy runs last.
     */
    @Override
    public final void onDestroy() {
        com.bumptech.glide.manager.g_2.l(TAG, "background onDestroy");
        if (mapView != null) {
            com.bumptech.glide.manager.g_2.l(TAG, "mapOper mapView.onDestroy()");
            mapView.mapDestroy();
        }
        FileLogger.logInfo(TAG, "退出预览界面");
        handler.removeCallbacksAndMessages(null);
        cgiThread.quit();
        cgiHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(socketReceiver);
        socketReceiver = null;
        Utility.cameraDevice.workStateName = "WORK_STATE_IDLE";
        new RegisterRetryThread().start();
        if (soundPool != null) {
            soundPool.release();
        }
        new Thread(new PreviewStartLogRunnable()).start();
        super.onDestroy();
    }

    /**
     * True while the overlay was last shown with the connecting text and not yet hidden; with
     * isShow a toast also tells the user.
     */
    public final boolean isConnecting(boolean isShow) {
        if (isLoading && loadingMessage.equals(getString(R.string.connecting))) {
            com.bumptech.glide.manager.g_2.l(TAG, "ivBrowseFile Click 正在加载...");
            if (isShow) {
                AppSettings.showToast(getApplicationContext(), getString(R.string.dev_connecting));
            }
            return true;
        }
        return false;
    }

    /**
     * Stops background work: the map, the heartbeat busy flag, the Wi-Fi receiver, the player, the
     * sync (70) and the watchdog (3). Unregistering the Wi-Fi receiver keeps a disconnect while
     * paused from calling exitActivity; onResume registers a new one.
     */
    @Override
    public final void onPause() {
        super.onPause();
        MapManager.getInstance().clear();
        if (mapView != null) {
            com.bumptech.glide.manager.g_2.l(TAG, "mapOper mapView.onPause()");
            mapView.mapPause();
        }

        HeartbeatManager.getInstance().setBusy(false);
        com.bumptech.glide.manager.g_2.l(TAG, "onPause");
        FileLogger.logDebug(TAG, "退出了预览界面");
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        isRegistered = false;

        stopIjkPlayer();
        handler.removeMessages(70);
        handler.removeMessages(3);
    }

    /**
     * Rebuilds state on every return to the screen. The map and dashboard are re-initialised from
     * saved settings, and the current camera id is read on a worker thread except for HimDvr.
     * Cached device state is cleared and a sync (message 70) follows 0.5 s later. The
     * message-service check (66) starts, and the screen exits when not on a camera network, before
     * any Wi-Fi receiver is registered.
     */
    @Override
    public final void onResume() {
        super.onResume();
        DashCamApp.isPreviewing = true;
        com.bumptech.glide.manager.g_2.l(TAG, "onResume");
        if (dashboard != null) {
            boolean isGpsShow = CameraUtils.isGpsViewShown(getApplicationContext());

            dashboard.setVisibility(isGpsShow ? View.VISIBLE : View.GONE);
            gpsToggleView.setImageResource(isGpsShow ? R.drawable.toggle_gpsview_on : R.drawable.toggle_gpsview_off);
        }

        if (mapView != null) {
            com.bumptech.glide.manager.g_2.l(TAG, "mapOper mapView.onResume()");

            // The GPS signal panel shows only when the debug value is 2; the default of 1 hides
            // it.
            boolean defaultRssiLayoutShow = ((Integer) CameraUtils.getValue(this, "debug_item_gps_rssi", Integer.valueOf(1))).intValue() == 2;
            mapView.setGpsRssiLayoutVisibility(defaultRssiLayoutShow);

            int mapStyle = CameraUtils.getMapType(getApplicationContext());
            int paramRestoreMapPreview = (Integer) CameraUtils.getValue(getApplicationContext(), "map_content_model", 2);
            MapManager.getInstance().init(mapView, dashboard, this, mapStyle, paramRestoreMapPreview, 1);
            MapManager.getInstance().bindDashboardView(dashboard);
            MapManager.getInstance().offlineMapCallback = new OfflineMapDialogShower(this);
            MapManager.getInstance().contentToggleListener = new MapModelSaver(this);

            mapView.mapResume();
            MapManager.getInstance().clear();
        } else {
            com.bumptech.glide.manager.g_2.n(TAG, "mapView == null");
        }

        isPlaybackPending = false;
        retryCount = 0;
        FileLogger.logToFile(TAG, "进入预览界面", "logAutoRecord.txt");
        FileLogger.logToFile(TAG, "进入预览界面", "logUrl.txt");
        HeartbeatManager.getInstance().setBusy(true);

        CameraDevice cameraDevice = Utility.cameraDevice;
        String type = cameraDevice.getStreamProtocol().getProtocolName();
        // A camera id of -1 retries the sync after 2.5 s; a valid id updates the label on the UI
        // thread. camId is written from this worker thread.
        if (!type.equals("HimDvr")) {
            new Thread(new Runnable() {

                @Override
                public final void run() {
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    camId = cameraDevice.getStreamProtocol().getCurrentCameraId(cameraDevice.serialNumber);
                    NumberLogLines.appendNumberAndLog(new StringBuilder("摄像头切换 获取到摄像头 "), camId, TAG);
                    if (camId != -1) {
                        com.bumptech.glide.manager.g_2.l(TAG, "获得 mCamId " + camId);
                        runOnUiThread(PreviewActivity.this::updateCameraName);
                    } else {
                        handler.removeMessages(70);
                        handler.sendEmptyMessageDelayed(70, 2500L);
                    }
                }
            }).start();
        } else {
            updateCameraName();
        }

        // The player and the cached device state are reset here, so the sync started below reloads
        // work state and card info.
        videoView.reset();
        cameraDevice.workStateName = null;
        cameraDevice.sdCardInfo = null;
        cameraDevice.sdInfo = null;
        isDeviceInfoLoaded = false;
        syncTimeAttempts = -1;
        isDeviceTypeSaved = false;
        pendingUrl = null;
        handler.removeMessages(70);
        handler.sendEmptyMessageDelayed(70, 500L);
        isSendStopRecording = false;
        FileLogger.logToFile(TAG, "默认 isSendStopRecording 赋值 false", "logAutoRecord.txt");
        // An overdue window finishes the activity, but the rest of the method still runs.
        if (isTimeOverdue()) {
            finish();
        }
        testCount++;
        handler.sendEmptyMessage(66);

        // The black cover hides the stale frame until message 3 or 60 removes it.
        if (!videoView.isPlaying()) {
            blackView.setVisibility(View.VISIBLE);
        }
        if (!isConnectedToCamera()) {
            com.bumptech.glide.manager.g_2.n(TAG, "未连接设备");
            exitActivity();
            return;
        }
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, filter);
        com.bumptech.glide.manager.g_2.l(TAG, "reset FullScreenTask");
        handler.removeCallbacks(fullScreenTask);
        // The bars auto-hide only in landscape.
        if (orientation == 2) {
            handler.postDelayed(fullScreenTask, 5000L);
        }
        infoBar.setVisibility(View.VISIBLE);
        commandBar.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches UI work posted from any thread. The activity is read through a WeakReference, and
     * the message is dropped when the activity is gone.
     */
    public final class MsgHandler extends Handler {
        public WeakReference<PreviewActivity> activityRef = null;

        @Override
        public final void handleMessage(Message msg) {
            PreviewActivity that = activityRef.get();
            if (that == null) {
                com.bumptech.glide.manager.g_2.l(TAG, "MsgHandler: weakReference is NULL, gave up handle message");
                return;
            }

            NumberLogLines.appendNumberAndLog(new StringBuilder("msg.what = "), msg.what, TAG);
            switch (msg.what) {
                case 0:
                    showMessage(msg.arg1);
                    break;

                case 1:
                    that.updateCameraUi();
                    break;

                case 2:
                    that.promptText.setText("");
                    break;

                case 3: {
                    // Watchdog loop: hides the black cover, logs the state, restarts the player
                    // with release when it is not playing, and re-posts itself every 3 s. Removing
                    // queued 3s first keeps a single loop alive. While playing, it may show the
                    // activation dialog once for speechState 1, and only when the activity is not
                    // finishing.
                    if (!ActivityGuard.isActivityAlive(PreviewActivity.this, TAG)) {
                        com.bumptech.glide.manager.g_2.l(TAG, "socketsocket1 ");
                        return;
                    }
                    blackView.setVisibility(View.GONE);
                    removeMessages(3);
                    if (videoView != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The logged signal strength is RSSI plus 120, as in the speed text.
                        String signlevel = wifiInfo != null ? "" + (wifiInfo.getRssi() + 120) : "";
                        String sBuilder = "预览状态 " + (videoView.isPlaying() ? "正在预览" : "不在预览") + " 信号强度 " + signlevel;
                        FileLogger.logInfo(TAG, sBuilder);
                        FileLogger.logDebug(TAG, sBuilder);

                        if (!videoView.isPlaying()) {
                            if (!isConnectedToCamera()) {
                                FileLogger.logInfo(TAG, "未连接记录仪");
                            }
                            startIjkPlayer2(PreviewActivity.this, true);
                        } else {
                            if (AppSettings.testMode) {
                                testText1.setText("检测WIFI成功");
                                testText1.setTextColor(Color.GREEN);
                            }
                            if (speechState == 1) {
                                speechState = -2;
                                if (activateDialog == null) {
                                    activateDialog = ConfirmDialog.newInstance(getString(R.string.speech_activate),
                                            getString(R.string.speech_activate_tips), getString(R.string.cancel),
                                            getString(R.string.activate_immediately));
                                    activateDialog.confirmListener = new FirmwareUpgradeClickListener(PreviewActivity.this);
                                }
                                if (!isFinishing()) {
                                    activateDialog.show(getFragmentManager(), null);
                                }
                            }
                        }
                    } else {
                        FileLogger.logInfo(TAG, "mVideoView == null");
                        com.bumptech.glide.manager.g_2.n(TAG, " mVideoView == null ");
                    }
                    sendEmptyMessageDelayed(3, 3000L);
                    break;
                }

                case 5:
                    showPrompt(msg.arg1);
                    break;

                case 6: {
                    int resId = msg.arg1;
                    CameraDevice cameraDevice = Utility.cameraDevice;
                    // eMMC prompts apply only to camera types 2 and 4. -1 clears the text and
                    // enables capture; other ids are shown with the "EMMC:" prefix and disable
                    // capture.
                    if (cameraDevice.getStreamProtocol().getCameraType() == 2 || cameraDevice.getStreamProtocol().getCameraType() == 4) {
                        if (-1 == resId) {
                            promptText.setText("");
                            captureIcon.setEnabled(true);
                        } else {
                            promptText.setText("EMMC:" + getString(resId));
                            captureIcon.setEnabled(false);
                        }
                        promptText.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case 7:
                    that.refreshControls();
                    break;

                case 8: {
                    // Rebind after rotation: new views and new listeners, bars forced visible by
                    // setting the hidden flag before toggling, buttons enabled, and the dashboard
                    // laid out again.
                    that.setupLayoutForOrientation();
                    that.bindClickListeners();
                    that.isFullScreenHidden = true;
                    that.toggleControlBars();
                    that.refreshControls();
                    that.captureIcon.setEnabled(true);
                    that.settingsIcon.setEnabled(true);
                    that.browseIcon.setEnabled(true);
                    DashboardView dashboardView = that.dashboard;
                    if (dashboardView != null) {
                        dashboardView.contentView.requestLayout();
                    }
                    break;
                }

                case 13:
                    that.captureIcon.setEnabled(true);
                    that.settingsIcon.setEnabled(true);
                    that.browseIcon.setEnabled(true);
                    break;

                case 16: {
                    Intent intent = new Intent(that, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    that.startActivity(intent);
                    break;
                }

                case 28: {
                    String obj = (String) msg.obj;
                    AppSettings.showToast(PreviewActivity.this, "播放" + obj);
                    break;
                }

                case 29: {
                    androidx.activity.LogLines.appendAndLog(new StringBuilder("MSG_REFRESH_SENSOR_ID: mCamChnl = "), camChannel, TAG);
                    String url = rtspUrl;
                    // Synchronized on the activity; an exit deferred by exitActivity completes
                    // here. Otherwise an empty URL triggers buildRtspUrl for camChannel, and a
                    // lost connection or missing registration is only logged.
                    synchronized (that) {
                        if (that.isExiting) {
                            FileLogger.logError(TAG, "1578 点了返回键，退出");
                            that.setResult(RESULT_CANCELED, null);
                            that.finish();
                        } else {
                            if (TextUtils.isEmpty(url)) {
                                FileLogger.logError(TAG, "1578 RtspURL " + url);
                                Utility.cameraDevice.buildRtspUrl(that.camChannel);
                            }
                            if (!that.isConnectedToCamera()) {
                                FileLogger.logError(TAG, "!isConnectDev() return");
                            } else if (!that.isRegistered) {
                                FileLogger.logError(TAG, "1578 isRegister没有成功注册之前不允许同步");
                            }
                        }
                    }
                    break;
                }

                case 30: {
                    AppSettings.showToastRes(PreviewActivity.this, R.string.playback_mode_no_live_play);
                    Intent intent = new Intent(PreviewActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }

                case 31: {
                    AppSettings.showToastRes(PreviewActivity.this, R.string.uvc_mode_no_live_play);
                    Intent intent = new Intent(PreviewActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }

                case 32: {
                    AppSettings.showToastRes(PreviewActivity.this, R.string.storage_mode_no_live_play);
                    Intent intent = new Intent(PreviewActivity.this, DeviceManagerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }

                case 40:
                    // Hides the overlay; isLoading goes false, so isConnecting stops blocking
                    // taps.
                    isLoading = false;
                    isPlaybackPending = false;
                    emrRecordingLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    emrRecordingText.setVisibility(View.GONE);
                    break;

                case 50: {
                    // Shows the overlay with the text from msg.obj, as posted by showLoading.
                    isLoading = true;
                    String text = (String) msg.obj;
                    emrRecordingLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    emrRecordingText.setVisibility(View.VISIBLE);
                    emrRecordingText.setText(text);
                    break;
                }

                case 55:
                    FileLogger.logInfo(TAG, "设备wifi断开 退出");
                    exitActivity();
                    break;

                case 60:
                    // Hides the overlay and the black cover together.
                    onBrowseFileLoaded(PreviewActivity.this);
                    blackView.setVisibility(View.GONE);
                    break;

                case 66:
                    // Starts MessageService and checks again every 5 s until ActivityGuard reports
                    // it running; then the message stops re-posting itself.
                    if (!ActivityGuard.isServiceRunning(getApplicationContext())) {
                        startMessageService();
                        handler.sendEmptyMessageDelayed(66, 5000L);
                    }
                    break;

                case 70: {
                    // Sync gate: off a camera network it retries every second. On one, a
                    // HostTaskRunnable with argument 2 runs on a new thread.
                    if (!isConnectedToCamera()) {
                        FileLogger.logInfo(TAG, "不是我们的记录仪");
                        com.bumptech.glide.manager.g_2.l(TAG, "73687565 不是我们的记录仪");
                        handler.removeMessages(70);
                        handler.sendEmptyMessageDelayed(70, 1000L);
                        break;
                    }

                    FileLogger.logToFile(TAG, "syncState 线程开始...", "logAutoRecord.txt");
                    new Thread(new androidx.activity.HostTaskRunnable(PreviewActivity.this, 2)).start();
                    break;
                }

                case 80:
                    fetchDeviceInfo();
                    break;

                case 90:
                    // Calls syncRtcTime, then re-posts itself one second later.
                    syncRtcTime(PreviewActivity.this);
                    handler.sendEmptyMessageDelayed(90, 1000L);
                    break;

                case 110:
                    onSettingsClick(PreviewActivity.this);
                    break;

                case 120:
                    lockIcon.setVisibility(View.INVISIBLE);
                    break;

                case 404:
                    AppSettings.showToastRes(PreviewActivity.this, R.string.no_connect_chamhnl);
                    break;

                case 5015: {
                    // The red dot is visible when the preference is true; a missing preference
                    // counts as false.
                    boolean isDismiss = (Boolean) PreferenceUtil.get(getApplicationContext(), "redbot_preview_activity_setting", Boolean.FALSE);
                    redDot.setVisibility(isDismiss ? View.VISIBLE : View.GONE);
                    com.bumptech.glide.manager.g_2.l(TAG, "redbot 预览界面红点 " + isDismiss);
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }

        public MsgHandler(PreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Starts the protocol's RTC fetch on a new thread: RtcCheckFetcher for HimDvr, RtcJsonFetcher
     * for fvDvr, and nothing otherwise. It is reached through message 80.
     */
    public final void fetchDeviceInfo() {

        CameraDevice cameraDevice = Utility.cameraDevice;
        String name = cameraDevice.getStreamProtocol().getProtocolName();
        switch (name) {
            case "HimDvr":
                new Thread(new RtcCheckFetcher(this)).start();
                break;

            case "fvDvr":
                new Thread(new RtcJsonFetcher(this)).start();
                break;

            default:
                break;
        }
    }

    /**
     * Compares the saved start and end times, in epoch seconds, with the current time. It can
     * return true only when both lie in the past, and then only within 45 s after start or within
     * 10 s after end. With start 1000 and end 1050, it is true at 1055 (5 s after end) and false
     * at 1070. Either time in the future gives false.
     */
    public final boolean isTimeOverdue() {
        int startTime = CameraUtils.getStartTime(this);
        int endTime = CameraUtils.getEndTime(this);
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000L);
        if (startTime <= currentTimestamp && endTime <= currentTimestamp) {
            return currentTimestamp - startTime < 45 || currentTimestamp - endTime < 10;
        }
        return false;
    }

    /**
     * Sets the loading flags at once, so isConnecting sees them before the overlay draws. It
     * replaces any queued message 50, so the newest text wins, and posts the new 50 with no delay.
     */
    public final void showLoading(String prompt, long delay) {
        isLoading = true;
        loadingMessage = prompt;
        Message msg = new Message();
        msg.what = 50;
        msg.obj = prompt;
        handler.removeMessages(50);
        handler.sendMessageDelayed(msg, 0L);
    }

    /**
     * Shows a short-lived prompt: the text is set now and cleared by message 2 one second later.
     * Older clears are removed first, so the full second always applies. The emergency prompt is
     * shown once per isEmrRecording latch.
     */
    public final void showMessage(int resId) {
        if (resId == R.string.emr_recording) {
            if (isEmrRecording) {
                return;
            }
            isEmrRecording = true;
        }
        handler.removeMessages(2);
        promptText.setText(resId);
        promptText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 1000L);
    }

    /**
     * Persistent prompt: -1 clears it and enables capture; any other string id shows it and
     * disables capture until cleared. fvDvr devices ignore prompts.
     */
    public final void showPrompt(int resId) {
        if (ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "fvDvr")) {
            return;
        }

        if (-1 == resId) {
            promptText.setText("");
            captureIcon.setEnabled(true);
        } else {
            promptText.setText(resId);
            captureIcon.setEnabled(false);
        }
        promptText.setVisibility(View.VISIBLE);
    }

    /**
     * Reschedules the overlay's fallback hide; a later call replaces the earlier timeout.
     */
    public static void delayBrowseTimeout(PreviewActivity that, long delay) {
        that.handler.removeMessages(40);
        that.handler.sendEmptyMessageDelayed(40, delay);
    }

    /**
     * Hides the overlay now. Removing a queued 50 as well keeps a show posted just before from
     * reappearing after the hide.
     */
    public static void onBrowseFileLoaded(PreviewActivity that) {
        that.handler.removeMessages(40);
        that.handler.removeMessages(50);
        that.handler.sendEmptyMessage(40);
        com.bumptech.glide.manager.g_2.l(TAG, "ivBrowseFile Click 加载完成");
    }


    /**
     * Builds the upgrade dialog once. Later calls show the same dialog, whose text and listeners
     * keep the fwVersion and localDevPath of the first call. The dialog shows only while the
     * activity is not finishing.
     */
    public final void showUpgradeDialog(String fwVersion, final String localDevPath) {
        if (upgradeDialog == null) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dev_upgrade_title), fwVersion,
                    getString(R.string.cancel), getString(R.string.update_immediately));
            upgradeDialog = dialog;

            dialog.confirmListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (isConnecting(true)) {
                        return;
                    }

                    if (loadingBar.getVisibility() == View.VISIBLE
                            && emrRecordingText.getText().toString().equals(getString(R.string.waiting))) {
                        return;
                    }

                    com.bumptech.glide.manager.g_2.l(TAG, "固件升级 Click 显示加载");
                    showLoading(getString(R.string.waiting), 0L);
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            // The worker checks for emergency recording as the browse flow does.
                            // When none is running and stopping succeeds, eeasytechDvr opens
                            // FirmwareUpgradeEeasytechActivity with localDevPath, and other
                            // protocols open AboutDeviceActivity, both with "isFromMain" true. The
                            // overlay is hidden at the end in every case.
                            CommandResult2 result = new CommandResult2();
                            CameraDevice cameraDevice = Utility.cameraDevice;
                            cameraDevice.fillWorkStatus(result);
                            if ("true".equals(result.emrRecord)) {
                                cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
                            }
                            // no upgrade while emergency recording
                            if (!"STATEMNG_EMR_BEGIN".equals(cameraDevice.workStateName)) {
                                CommandResult retVal = cameraDevice.setRecording("stop");
                                FileLogger.logToFile(TAG, "停止录像，准备进入固件升级页面", "logDevUpgrade.txt");
                                if (retVal.code == 0) {
                                    FileLogger.logToFile(TAG, "停止录像成功，进入固件升级页面", "logDevUpgrade.txt");
                                    String name = cameraDevice.getStreamProtocol().getProtocolName();
                                    Intent intent;
                                    if (!name.equals("eeasytechDvr")) {
                                        intent = new Intent(PreviewActivity.this, AboutDeviceActivity.class);
                                    } else {
                                        intent = new Intent();
                                        intent.setClass(PreviewActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                        intent.putExtra("localDevPath", localDevPath);
                                    }

                                    intent.putExtra("isFromMain", true);
                                    startActivity(intent);
                                }
                            }
                            onBrowseFileLoaded(PreviewActivity.this);
                        }
                    }).start();
                }
            };

            dialog.cancelListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Cancel rewrites the stored local firmware info: the integer after the first
                    // '&' is kept and "&true" appended, so "v&305&x" becomes "305&true". Empty
                    // info changes nothing.
                    String infoVal = CameraUtils.getLocalFirmwareInfo(getApplicationContext());
                    if (TextUtils.isEmpty(infoVal)) {
                        com.bumptech.glide.manager.g_2.l(TAG, "固件升级 本地下载固件信息为空");
                        return;
                    }
                    int local = Integer.parseInt(infoVal.split("&")[1]);
                    FileLogger.logToFile(TAG, local + " 版本不再弹窗", "logDevUpgrade.txt");
                    String localInfo = local + "&true";
                    CameraUtils.setLocalFirmwareInfo(getApplicationContext(), localInfo);
                }
            };
        }

        if (!isFinishing()) {
            upgradeDialog.show(getFragmentManager(), null);
        }
    }

}
