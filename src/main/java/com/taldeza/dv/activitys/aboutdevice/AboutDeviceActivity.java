/*
 * Shows version details of the connected camera device and drives a firmware upgrade from a
 * package already downloaded to local storage. onCreate reads the stored upgrade record, and when
 * the server version code is higher than the device's and the package file exists it marks an
 * upgrade as available, starting it at once when opened with the isFromMain extra. startUpgrade
 * either uploads straight away when the phone's Wi-Fi is already on the device SSID, or begins a
 * scan-and-connect cycle. That cycle runs on delayed ActivityHandler messages and on
 * ScanResultReceiver broadcasts, which share the connecting flag, connectingSsid and the static
 * lock. uploadFile checks the package header and asks the device over HTTP on a background thread,
 * then uploads in blocks and reports progress and results back to the main thread as handler
 * messages.
 */
package com.taldeza.dv.activitys.aboutdevice;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ProtocolAndWifiStrings;
import androidx.fragment.app.SettingItemsAndLog;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.prirolix.base.ui.Cicle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import app.activity.BaseActivity;
import androidx.core.content.ContextCompat;
import dialog.ConfirmDialog;
import device.Styleables;
import guard.ActivityGuard;
import http.HttpClient;
import com.trello.rxlifecycle2.android.ActivityEvent;
import aboutdevice.listener.BackKeyListener;
import aboutdevice.listener.DownloadClickListener;
import aboutdevice.listener.FinishClickListener;
import aboutdevice.listener.TestClickListener;
import aboutdevice.listener.UpgradeConfirmListener;
import aboutdevice.listener.VisibilityCheckTask;
import logging.FileLogger;
import app.camera.CameraDevice;
import prefs.PreferenceUtil;
import app.media.ProgressDialog2;
import settings.AppSettings;
import dialog.ActivateDialog;
import app.firmware.upgrade.UpgradeManager;
import upload.Uploader;
import storage.StoragePaths;
import app.wifi3.WifiAutoConnectManager;
import wifiselect.WifiSelectDialog;

public class AboutDeviceActivity extends BaseActivity {


    /**
     * Shared monitor taken by the receiver's success path and by the connect-timeout message, so
     * only one of them can act on the connecting flag and finish the attempt.
     */
    public static final Object lock = new Object();
    public TextView firmwareVersionText;
    public TextView speechActivateText;
    public RelativeLayout checkUpgradeLayout;
    public LinearLayout buildDateLayout;
    /**
     * Remote location of the package, from the stored upgrade record or from UpgradeManager.
     * checkLocalPackage only uses the file name taken from it to find the local copy.
     */
    public String downloadPath = null;
    /**
     * Stays -1 until a stored upgrade record is parsed. Upgrades are only considered when it is at
     * least 100.
     */
    public int serverVersionCode = -1;
    /**
     * Text from the stored record or UpgradeManager. It is shown as the body of the upgrade
     * confirm dialog.
     */
    public String serverPackageName = null;
    public Uploader uploader;
    public ProgressDialog progressDialog;
    public ActivityHandler handler;
    /**
     * Set by checkLocalPackage, even when the file is missing. Both the block upload and the
     * eeasytechDvr upgrade screen receive it.
     */
    public String localPackagePath = null;
    /**
     * Kept as strings exactly as the device's check reply returns them, and parsed only just
     * before the upload.
     */
    public String uploadOffset = null;
    public String uploadUnitSize = null;
    /**
     * Both are parsed from the package header in uploadFile and sent to the device's check
     * request.
     */
    public String hardwareModel = null;
    public String softVersion = null;
    public File localFile = null;
    public TextView deviceModelText;
    public String deviceModel;
    public LinearLayout sendLogLayout;
    /**
     * Device SSID from CameraUtils, possibly with quotes. Every scan match and connection check
     * compares against it after stripping quotes.
     */
    public String connectingSsid;
    /**
     * Password used for the latest connect attempt. An empty string marks an open network.
     */
    public String connectingKey = "";
    public ScanResultReceiver scanReceiver;
    public ProgressDialog2 connectingDialog;
    /**
     * Set by scanForDevice and read one second later when message 5005 runs connectToScanResult.
     */
    public ScanResult matchedScanResult;
    /**
     * Counts down on empty scan results. The value 6 is both the reset value and the signal for
     * scanForDevice to request a fresh scan.
     */
    public int scanRetryCount = 6;
    public WifiManager wifiManager;
    public WifiAutoConnectManager wifiConnector;
    public boolean fromMain = false;
    /**
     * True while a server version check is in flight. Message 5009 clears it 30 seconds after the
     * check starts.
     */
    public boolean updateRequested = false;
    /**
     * Set in onCreate only when the server version is newer and the local package exists. It
     * decides whether a tap on the check row opens the upgrade dialog or runs an online check.
     */
    public boolean upgradeAvailable = false;
    public boolean downloadComplete = false;
    public ConfirmDialog upgradeDialog;
    public WifiSelectDialog pendingDialog;
    public ActivateDialog messageDialog;
    public Cicle redDot;
    /**
     * True only between startUpgrade starting a connect and one of these ends: success, timeout,
     * wrong password, scan give-up, upload start or onPause.
     */
    public boolean connecting = false;
    public final View.OnClickListener speechActivateListener = view -> {
        Intent intent = new Intent(this, ActivateSpeechActivity.class);
        startActivity(intent);
    };

    /**
     * Shows the dialog only when ActivityGuard allows it for this activity, and hands the dialog
     * this activity's handler. The dialog is kept in messageDialog so onPause can dismiss it.
     */
    public static void showMessageDialog(AboutDeviceActivity activity, String message, String negativeText, String positiveText) {
        if (ActivityGuard.canShow(activity, activity.getClass().getName())) {
            activity.messageDialog =
                    ActivateDialog.newInstance(message, negativeText, positiveText);
            activity.messageDialog.handler = activity.handler;
            activity.messageDialog.show(activity.getFragmentManager(), null);
        }
    }

    /**
     * Builds the dialog once and reuses it until dismissConnectingDialog clears the field. It
     * cannot be cancelled by touch or by the cancel action, and key presses go to BackKeyListener.
     * The receiver treats a showing dialog as proof that a connect started here is still in
     * progress.
     */
    public static void showConnectingDialog(AboutDeviceActivity activity) {
        ProgressDialog2.Builder builder;
        if (activity.connectingDialog == null) {
            builder = new ProgressDialog2.Builder(activity);
            builder.title = activity.getString(R.string.device_connect);
            builder.message = activity.getString(R.string.aigz_connecting);
            activity.connectingDialog = builder.build();
            activity.connectingDialog.setCanceledOnTouchOutside(false);
            activity.connectingDialog.setCancelable(false);
            activity.connectingDialog.setOnKeyListener(new BackKeyListener(activity));
        }
        activity.connectingDialog.show();
    }

    /**
     * Returns true only while a connect attempt is running and the phone sits on a device SSID in
     * CONNECTED or OBTAINING_IPADDR with a non-zero IP. In that case it starts the eeasytechDvr
     * screen or the block upload. Any other case logs its reason and returns false. The SSID test
     * is SsidUtils.isDeviceSsid, not equality with connectingSsid.
     */
    public static boolean checkConnectionAndUpgrade(AboutDeviceActivity activity) {
        String reason;
        if (activity.connecting) {
            WifiInfo currentInfo = activity.wifiManager.getConnectionInfo();

            // Maps the raw supplicant state to a network detailed state, so it can be compared
            // with the states the broadcast path uses.
            NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
            g_2.l("AboutDeviceActivity", "currentInfo ssid :" + currentInfo.getSSID() + ", connectingSSID :" + activity.connectingSsid + " getBSSID() " + currentInfo.getBSSID());


            g_2.l("AboutDeviceActivity", "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() =" + currentInfo.getIpAddress());


            if (currentInfo.getSSID() == null) {
                reason = "currentInfo.getSSID() == null";
            } else {


                if (SsidUtils.isDeviceSsid(currentInfo.getSSID().replace("\"", ""))) {


                    if (detailState == NetworkInfo.DetailedState.CONNECTED || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        // An IP of 0 means no address is assigned yet, so the upload would have no
                        // route to the device.
                        if (currentInfo.getIpAddress() != 0) {

                            // Returns early without logging a reason, so a finishing activity
                            // never starts an upload screen.
                            if (activity.isFinishing()) {
                                return false;
                            }
                            // eeasytech cameras take the package on their own upload screen, as on
                            // the other two upgrade paths.
                            if (activity.deviceModel.equals("eeasytechDvr")) {
                                Intent intent = new Intent(activity, FirmwareUpgradeEeasytechActivity.class);
                                intent.putExtra("localDevPath", activity.localPackagePath);
                                activity.startActivity(intent);
                            } else {
                                activity.uploadFile(activity.localPackagePath);
                            }
                            return true;
                        }
                        reason = "IpAddress() == 0";
                    } else {
                        reason = "detailState != CONNECTED OBTAINING_IPADDR";
                    }
                } else {
                    reason = "不是我们的设备";
                }
            }
        } else {
            reason = "connected bConnecting == false";
        }

        FileLogger.log("AboutDeviceActivity", reason);
        return false;
    }

    /**
     * The dialog is created once, with serverPackageName as its message and DownloadClickListener
     * on confirm, and it is reused on later taps. It is not shown while the activity is finishing.
     */
    public static void showUpgradeDialog(AboutDeviceActivity activity) {
        if (activity.upgradeDialog == null) {
            activity.upgradeDialog = ConfirmDialog.newInstance(activity.getString(R.string.dev_upgrade_title), activity.serverPackageName, activity.getString(R.string.cancel), activity.getString(R.string.update_immediately));
            activity.upgradeDialog.confirmListener = new DownloadClickListener(activity);
        }
        if (!activity.isFinishing()) {
            activity.upgradeDialog.show(activity.getFragmentManager(), null);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();

        // When true, and onCreate finds an upgrade available, the upgrade starts without a tap.
        this.fromMain = intent.getBooleanExtra("isFromMain", false);


        // Value 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_about_camera);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.dev_upgrade_title));
        backLayout.setOnClickListener(new FinishClickListener(this));
        // Created before the uploader, dialogs and listeners that post to it. Being built on the
        // main thread, it runs every message there.
        this.handler = new ActivityHandler(this);
        this.connectingSsid = CameraUtils.getDeviceSsid(this);


        // The progress listener must be attached here because uploadFile posts its success and
        // failure messages only when uploader.listener is set.
        this.uploader = new Uploader();
        this.uploader.listener = this.uploadListener;


        this.sendLogLayout = (LinearLayout) findViewById(R.id.layoutSendLog);
        this.deviceModelText = (TextView) findViewById(R.id.textDevModel);
        TextView deviceChipText = (TextView) findViewById(R.id.textDeviceChip);
        TextView deviceSensorText = (TextView) findViewById(R.id.textDeviceSensor);
        TextView deviceOsText = (TextView) findViewById(R.id.textDeviceOS);
        this.firmwareVersionText = (TextView) findViewById(R.id.textFirmwareVersion);
        TextView buildDateText = (TextView) findViewById(R.id.textBuildDate);
        TextView upgradeFirmwareText = (TextView) findViewById(R.id.textUpgradeFirmware);
        this.speechActivateText = (TextView) findViewById(R.id.textSpeechActivate);
        TextView hardwareFeatureText = (TextView) findViewById(R.id.textHardwareFeature);
        this.checkUpgradeLayout = (RelativeLayout) findViewById(R.id.layoutCheckDevUpgrade);
        LinearLayout firmwareVersionLayout = (LinearLayout) findViewById(R.id.layoutFirmwareVersion);
        this.buildDateLayout = (LinearLayout) findViewById(R.id.layoutBuildDate);

        TextView clientVersionText = (TextView) findViewById(R.id.textClientVersion);
        clientVersionText.setText(ActivityGuard.getAppVersion(this));

        CameraDevice camera = Utility.cameraDevice;
        // For the "fvDvr" protocol the check-upgrade row, the build date row and both of their
        // divider lines are hidden, so the upgrade entry point is unreachable.
        if (ProtocolAndWifiStrings.isProtocol(camera, "fvDvr")) {
            g_2.l("AboutDeviceActivity", "是升迈,隐藏固件版本和版本日期");
            this.checkUpgradeLayout.setVisibility(View.GONE);
            this.buildDateLayout.setVisibility(View.GONE);
            findViewById(R.id.lineBuildDate).setVisibility(View.GONE);
            findViewById(R.id.lineCheckDevUpgrade).setVisibility(View.GONE);
        } else {
            g_2.l("AboutDeviceActivity", "不是升迈 " + camera.getStreamProtocol().getProtocolName());
        }


        redDot = findViewById(R.id.redDot);


        // The red dot follows the "redbot_dev_check_upgrade" preference, and is hidden when the
        // preference is absent.
        boolean isChecked = (boolean) PreferenceUtil.getValue(getApplicationContext(), "redbot_dev_check_upgrade", false);

        redDot.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.checkUpgradeLayout.setOnClickListener(this.checkUpgradeListener);
        this.speechActivateText.setOnClickListener(this.speechActivateListener);


        // The send-log row is shown only when the protocol supports device logs, but its click
        // listener is attached in either case.
        if (this.sendLogLayout != null) {
            if (camera.getStreamProtocol().isDeviceLogSupported()) {
                this.sendLogLayout.setVisibility(View.VISIBLE);
            } else {
                this.sendLogLayout.setVisibility(View.GONE);
            }
            this.sendLogLayout.setOnClickListener(new TestClickListener(this));
        }

        // Horizontal upload progress dialog that can only be closed through its cancel button,
        // which goes to UpgradeConfirmListener. Message 10001 sets its maximum and position.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(getString(R.string.upload_title));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new UpgradeConfirmListener(this));

        // The protocol name picks the upgrade route: "eeasytechDvr" goes to its own upload screen,
        // and any other name goes to uploadFile.
        this.deviceModel = camera.getStreamProtocol().getProtocolName();


        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connector reports timeouts to TimeoutHandler instead of ActivityHandler.
        this.wifiConnector = new WifiAutoConnectManager(this.wifiManager, connectManager, getApplicationContext());
        this.wifiConnector.handler = new TimeoutHandler(this);


        new Thread(new VisibilityCheckTask(this)).start();


        // Stored upgrade info: package&versionCode&...&downloadPath&description
        String upgradeInfo = CameraUtils.getUpgradeInfo(getApplicationContext());
        if (TextUtils.isEmpty(upgradeInfo)) {
            g_2.l("AboutDeviceActivity", "固件升级 本地下载固件信息为空");
        } else {
            // The limit of -1 keeps empty trailing fields. Fields 0 to 2 are read in all cases, so
            // the record needs at least three fields, and field 1 must parse as an int.
            String[] upgradeInfoArray = upgradeInfo.split("&", -1);
            String packageName = upgradeInfoArray[0];
            String versionPackageDesc = upgradeInfoArray[2];
            this.serverVersionCode = Integer.parseInt(upgradeInfoArray[1]);
            // Records with more than three fields carry their own path and description. Shorter
            // records fall back to the values the UpgradeManager singleton holds.
            if (upgradeInfoArray.length > 3) {
                this.downloadPath = upgradeInfoArray[3];
                this.serverPackageName = upgradeInfoArray[4];
            } else {
                this.downloadPath = UpgradeManager.getInstance().path;
                this.serverPackageName = UpgradeManager.getInstance().description;
            }

            String preLocalPackageName = camera.deviceAttr.getVersionPackageName();
            // A mismatch counts only when both package names are non-empty and differ. The
            // singleton's upgrade fields are then cleared, and no upgrade is flagged.
            if (!TextUtils.isEmpty(preLocalPackageName) && !TextUtils.isEmpty(packageName) && !preLocalPackageName.equals(packageName)) {
                g_2.n("AboutDeviceActivity", "包名对不上");
                UpgradeManager upgradeManager = UpgradeManager.getInstance();
                Objects.requireNonNull(upgradeManager);
                upgradeManager.versionCode = 0;
                upgradeManager.deviceModel = null;
                upgradeManager.description = null;
                upgradeManager.path = null;
                upgradeManager.version = null;
            } else {
                Objects.requireNonNull(UpgradeManager.getInstance());
                // Example: server code 105 and device code 104 with the package file present set
                // upgradeAvailable. A device code of 105, or a server code below 100, leaves it
                // false.
                if (this.serverVersionCode >= 100) {
                    int currentCode = camera.deviceAttr.getVersionCode();
                    if (currentCode < this.serverVersionCode) {
                        NumberLogLines.appendNumberAndLog(androidx.activity.NumberedStrings.builderWithNumber("版本号小于服务器版本 currentCode ", currentCode, " serverVersionCode "), this.serverVersionCode, "AboutDeviceActivity");
                    }

                    // checkLocalPackage runs only when the server is newer, because of the
                    // short-circuit, and it sets localPackagePath as a side effect.
                    if (currentCode < this.serverVersionCode && checkLocalPackage()) {
                        this.upgradeAvailable = true;
                        if (this.fromMain) {
                            // Posted, not called directly, so startUpgrade runs after onCreate has
                            // returned.
                            this.handler.post(this::startUpgrade);
                        }
                    }
                }
            }
        }


    }

    /**
     * Writes false through PreferenceUtil.putBoolean and rereads the red-dot preference to refresh
     * the dot. It then opens the upgrade dialog when a package is ready, or sends message 20001 to
     * check the server.
     */
    public final View.OnClickListener checkUpgradeListener = v -> {
        PreferenceUtil.putBoolean(getApplicationContext(), false);

        boolean isChecked = (boolean) PreferenceUtil.getValue(getApplicationContext(), "redbot_dev_check_upgrade", false);
        redDot.setVisibility(isChecked ? View.VISIBLE : View.GONE);


        if (upgradeAvailable) {
            CameraDevice camera = Utility.cameraDevice;
            int currentVersionCode = camera.deviceAttr.getVersionCode();
            String name = camera.getStreamProtocol().getProtocolName();
            Objects.requireNonNull(name);
            if (name.equals("eeasytechDvr")) {
                // On "eeasytechDvr", a device version below 108 blocks the dialog unless
                // Styleables.isUpgradable accepts the device attributes. Example: version 107
                // rejected there logs and returns, while 108 goes straight to the dialog.
                if (currentVersionCode < 108) {
                    if (!Styleables.isUpgradable(camera.deviceAttr)) {
                        FileLogger.logToFile("AboutDeviceActivity", "亿智220方案，108版本以上才支持固件升级 当前版本 " + currentVersionCode, "logDevUpgrade.txt");
                        return;
                    }
                }
            }
            showUpgradeDialog(this);
        } else {
            handler.sendEmptyMessage(20001);
        }
    };

    /**
     * Receives the three Wi-Fi actions registered in onStart or onResume. It completes a connect
     * when the phone joins the device network, re-enables Wi-Fi that was switched off mid-attempt,
     * and stops the attempt on an authentication error.
     */
    public final class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            g_2.l("AboutDeviceActivity", "ScanResultReceiver action = " + action + ", bConnecting = " + AboutDeviceActivity.this.connecting);
            WifiManager wifiManager = (WifiManager) AboutDeviceActivity.this.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo currentInfo = wifiManager.getConnectionInfo();
            if ("android.net.wifi.STATE_CHANGE".equals(action) || "android.net.wifi.SCAN_RESULTS".equals(action)) {
                // Intents without a networkInfo extra are ignored here.
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                if (networkInfo != null) {
                    NetworkInfo.DetailedState detailState = networkInfo.getDetailedState();
                    g_2.l("AboutDeviceActivity", "345453 start 网络改变 detailState = " + detailState.toString());
                    FileLogger.log("AboutDeviceActivity", "345453 start 网络改变 detailState = " + detailState.toString());
                    boolean filtered;
                    // Each failed check sets filtered on its own, so every unmet condition is
                    // logged. The upgrade proceeds only with a non-empty target SSID, a non-zero
                    // IP, a BSSID, a matching normalized SSID and a showing connecting dialog.
                    if (NetworkInfo.DetailedState.CONNECTED == detailState || NetworkInfo.DetailedState.OBTAINING_IPADDR == detailState) {
                        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                        g_2.l("AboutDeviceActivity", "345453 ipAddress = " + ipAddress);
                        FileLogger.log("AboutDeviceActivity", "345453 IP地址 = " + ipAddress);
                        filtered = false;
                        if (TextUtils.isEmpty(AboutDeviceActivity.this.connectingSsid)) {
                            FileLogger.log("AboutDeviceActivity", "345453 connectingSSID 为空 " + AboutDeviceActivity.this.connectingSsid);
                            filtered = true;
                        }

                        if (ipAddress == 0) {
                            FileLogger.log("AboutDeviceActivity", "345453 IP地址为 0 ");
                            filtered = true;
                        }
                        String currentDeviceSSID = currentInfo.getSSID();

                        if (currentInfo.getBSSID() == null || !SsidUtils.normalize(currentDeviceSSID).equals(SsidUtils.normalize(AboutDeviceActivity.this.connectingSsid))) {
                            FileLogger.log("AboutDeviceActivity", "345453 当前连接的WIFI不是我们的设备 " + currentInfo.getSSID() + " currentDeviceSSID " + AboutDeviceActivity.this.connectingSsid);
                            filtered = true;
                        }
                        // The receiver does not read the connecting flag. The showing dialog is
                        // what ties this broadcast to an attempt started here.
                        if (AboutDeviceActivity.this.connectingDialog == null || !AboutDeviceActivity.this.connectingDialog.isShowing()) {
                            FileLogger.log("AboutDeviceActivity", "345453 连接对话框未显示");
                            filtered = true;
                        }
                        if (filtered) {
                            g_2.l("AboutDeviceActivity", "345453 end 过滤 \n");
                            FileLogger.log("AboutDeviceActivity", "345453 end 过滤 \n");
                        } else {
                            // Under the lock, the pending rescan (5004) and timeout (5001) are
                            // removed before connecting is cleared, so neither can fire later and
                            // start a second upgrade or show a timeout.
                            synchronized (lock) {
                                if (isFinishing()) {
                                    return;
                                }

                                handler.removeMessages(5004);
                                handler.removeMessages(5001);
                                FileLogger.log("AboutDeviceActivity", "清除超时1");
                                connecting = false;
                                FileLogger.log("AboutDeviceActivity", "bConnecting = false 准备跳转");
                                try {
                                    // Blocks the thread running the receiver for 400 ms while
                                    // holding the lock, before the dialog is dismissed and the
                                    // upgrade starts.
                                    Thread.sleep(400L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                dismissConnectingDialog();

                                g_2.l("AboutDeviceActivity", "345453 startActivity PreviewActivity = " + detailState.toString());
                                // Same route choice as startUpgrade: the eeasytechDvr screen gets
                                // the package path, and any other model uploads it here.
                                if (deviceModel.equals("eeasytechDvr")) {
                                    FileLogger.logToFile("AboutDeviceActivity", "亿智方案，跳转 FirmwareUpgradeEeasytechActivity", "logDevUpgrade.txt");
                                    Intent upgradeIntent = new Intent();
                                    upgradeIntent.setClass(AboutDeviceActivity.this, FirmwareUpgradeEeasytechActivity.class);
                                    upgradeIntent.putExtra("localDevPath", localPackagePath);
                                    startActivity(upgradeIntent);
                                } else {

                                    uploadFile(localPackagePath);
                                }

                            }
                        }
                    } else if (NetworkInfo.DetailedState.DISCONNECTED == detailState) {
                        // Wi-Fi being switched off during an attempt is undone only while
                        // connecting is true. At any other time a disconnect is just logged.
                        if (!wifiManager.isWifiEnabled()) {
                            g_2.l("AboutDeviceActivity", "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            FileLogger.log("AboutDeviceActivity", "345453 网络改变 end 过滤 " + detailState.toString() + "\n");
                            if (AboutDeviceActivity.this.connecting) {
                                wifiManager.setWifiEnabled(true);
                            }
                        }
                    }
                    FileLogger.log("AboutDeviceActivity", "detailState = " + detailState + ", connectingSSID = " + AboutDeviceActivity.this.connectingSsid);
                    androidx.activity.LogLines.appendAndLog(new StringBuilder().append("detailState = ").append(detailState).append(", connectingSSID = "), AboutDeviceActivity.this.connectingSsid, "AboutDeviceActivity");
                }
            } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
                // A supplicantError of 1 matches WifiManager.ERROR_AUTHENTICATING. It is handled
                // only during an attempt: a password toast, both pending messages cancelled, the
                // flag cleared and the dialog dismissed.
                int errorCode = intent.getIntExtra("supplicantError", -1);
                androidx.activity.NumberedStrings.logWithNumber("errorCode = ", errorCode, "AboutDeviceActivity");
                if (errorCode == 1) {
                    if (connecting) {
                        AppSettings.showToastRes(AboutDeviceActivity.this, R.string.password_error);


                        handler.removeMessages(5001);
                        FileLogger.log("AboutDeviceActivity", "清除超时2");

                        AboutDeviceActivity.this.handler.removeMessages(5004);
                        AboutDeviceActivity.this.connecting = false;
                        FileLogger.log("AboutDeviceActivity", "bConnecting = false 密码错误");
                        AboutDeviceActivity.this.dismissConnectingDialog();
                    }
                }
            }


        }
    }

    /**
     * Static, and holding the activity only weakly, so delayed messages of up to 30 seconds do not
     * keep a destroyed activity alive. A message that arrives after collection is dropped.
     */
    public static final class ActivityHandler extends Handler {
        public final WeakReference<AboutDeviceActivity> activityRef;

        public ActivityHandler(AboutDeviceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            AboutDeviceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            int messageRes;
            switch (msg.what) {
                case 2:
                    activity.finish();
                    return;
                // Connect timeout, sent 15 seconds after startUpgrade. It resets the scan counter
                // and cancels the rescan. If the phone is on the target and the upgrade starts, it
                // ends quietly. Otherwise, under the lock, it only dismisses the dialog if the
                // receiver already cleared connecting, or gives up with a dialog showing the SSID
                // and the default password.
                case 5001:
                    FileLogger.log("AboutDeviceActivity", "超时");
                    activity.scanRetryCount = 6;
                    removeMessages(5004);
                    if (activity.isConnectedTo(activity.connectingSsid) && checkConnectionAndUpgrade(activity)) {
                        activity.dismissConnectingDialog();
                        FileLogger.log("AboutDeviceActivity", "bConnecting = false MSG_CONNECT_TIMEOUT connected() = true");
                        activity.connecting = false;
                        return;
                    }
                    synchronized (lock) {
                        if (!activity.connecting) {
                            activity.dismissConnectingDialog();
                            return;
                        }
                        g_2.l("AboutDeviceActivity", "bConnecting = false MSG_CONNECT_TIMEOUT 超时");
                        activity.connecting = false;
                        activity.dismissConnectingDialog();
                        String pwd = activity.getString(R.string.defult_pwd);
                        showMessageDialog(activity, String.format(activity.getString(R.string.wifi_go_system_set_tips), activity.getString(R.string.connect_timeout), activity.connectingSsid, pwd), activity.getString(R.string.cancel), activity.getString(R.string.i_know));
                    }
                    return;
                // Rescan tick: if the phone is already on the target SSID it tries to start the
                // upgrade. Otherwise it scans again, and scanForDevice may re-arm this message.
                case 5004:
                    if (activity.isConnectedTo(activity.connectingSsid)) {
                        checkConnectionAndUpgrade(activity);
                        return;
                    }
                    activity.scanForDevice(activity.connectingSsid);
                    return;
                case 5005:
                    activity.connectToScanResult(activity.matchedScanResult);
                    return;
                // obj carries the password and arg1 the route. Route 2 connects through
                // wifiConnector, passing type 3 for an empty key and 2 otherwise, then shows the
                // connecting dialog. Route 11 opens the system Wi-Fi settings. Any other route
                // does nothing.
                case 5008: {
                    String key = (String) msg.obj;
                    activity.connectingKey = key;
                    int selectedWay = msg.arg1;
                    if (selectedWay == 2) {
                        try {
                            g_2.l("AboutDeviceActivity", "wifi connect ssid = " + activity.connectingSsid);
                            activity.wifiConnector.connectToWifi(activity.connectingSsid, key, "".equals(key) ? 3 : 2);
                            showConnectingDialog(activity);
                        } catch (Exception e) {
                            AppSettings.showToast(activity, "wifi连接异常！");
                        }
                        return;
                    }
                    if (selectedWay != 11) {
                        return;
                    }
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    activity.startActivity(intent);
                    return;
                }
                // Sent 30 seconds after a version check starts. It reopens the check so that a
                // later tap can query again.
                case 5009:
                    activity.updateRequested = false;
                    return;
                // arg1 is the total and arg2 the current progress, both forwarded unchanged from
                // uploadListener.
                case 10001:
                    activity.progressDialog.setMax(msg.arg1);
                    activity.progressDialog.setProgress(msg.arg2);
                    return;
                // Upload finished. Leftover connect messages are cancelled, and the start time is
                // stored in whole seconds since the epoch under "dev_upgrade_start_time_1". A tip
                // dialog with only a positive button follows.
                case 10002:
                    activity.progressDialog.dismiss();
                    activity.handler.removeMessages(5004);
                    activity.handler.removeMessages(5001);
                    FileLogger.log("AboutDeviceActivity", "清除超时1");
                    activity.connecting = false;
                    CameraUtils.saveInt(activity, "dev_upgrade_start_time_1", (int) (System.currentTimeMillis() / 1000L));
                    showMessageDialog(activity, activity.getString(R.string.dev_upgrade_tips_content), null, activity.getString(R.string.i_know));
                    return;
                // Failure codes only dismiss the progress dialog and pick a message. The break
                // leads to the single toast after the switch.
                case 10003:
                    activity.progressDialog.dismiss();
                    messageRes = R.string.upload_failed;
                    break;
                case 10005:
                    activity.progressDialog.dismiss();
                    messageRes = R.string.check_pkt_failed;
                    break;
                case 10006:
                    activity.progressDialog.dismiss();
                    messageRes = R.string.check_pkt_name_failed;
                    break;
                case 10008:
                    activity.progressDialog.dismiss();
                    messageRes = R.string.event_sdcard_not_exist;
                    break;
                // Online version check, synchronized on the activity. While the phone is on the
                // device SSID it only shows a toast. Otherwise it needs network access and no
                // check in flight, then arms 5009 and queries the server with the device package
                // name. The query is bound to the activity's PAUSE event.
                case 20001:
                    synchronized (activity) {
                        if (activity.isConnectedTo(activity.connectingSsid)) {
                            AppSettings.showToast(activity.getApplicationContext(), activity.getString(R.string.new_dev_version));
                        } else {
                            boolean updating = activity.updateRequested;
                            if (!updating) {
                                if (!ActivityGuard.isNetworkAvailable(activity)) {
                                    AppSettings.showToast(activity.getApplicationContext(), activity.getString(R.string.not_networrk));
                                    g_2.n("AboutDeviceActivity", "no network");
                                    return;
                                }
                                activity.updateRequested = true;
                                activity.handler.removeMessages(5009);
                                activity.handler.sendEmptyMessageDelayed(5009, 30000L);
                                CameraDevice camera = Utility.cameraDevice;
                                g_2.l("AboutDeviceActivity", "updateDev " + camera.deviceAttr.getVersionPackageName());
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("package", camera.deviceAttr.getVersionPackageName());
                                VersionCheckObserver observer = new VersionCheckObserver(activity);
                                HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params), activity, ActivityEvent.PAUSE).subscribe(observer);
                            } else {
                                AppSettings.showToast(activity.getApplicationContext(), activity.getString(R.string.waiting));
                            }
                        }
                    }
                    return;
                case 20002: {
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    activity.startActivity(intent);
                    return;
                }
                case 20003:
                    activity.wifiManager.setWifiEnabled(false);
                    return;
                case 20004:
                    activity.dismissDialog();
                    return;
                default:
                    return;
            }
            // Reached only through the break cases above, so every upload failure ends in exactly
            // one toast.
            AppSettings.showToastRes(activity, messageRes);
        }
    }

    /**
     * Turns each progress callback into message 10001, so the progress dialog is only touched on
     * the handler's thread.
     */
    public final Uploader.ProgressListener uploadListener = new Uploader.ProgressListener() {
        @Override
        public final void onUploadProgress(int total, int progress) {
            Message msg = AboutDeviceActivity.this.handler.obtainMessage();
            msg.what = 10001;
            msg.arg1 = total;
            msg.arg2 = progress;
            AboutDeviceActivity.this.handler.sendMessage(msg);
        }
    };


    /**
     * A null result does nothing. Capabilities containing "WPA" (which includes "[WPA2-PSK-CCMP]")
     * or "WEP" use the password stored for the quote-stripped SSID and point deviceIp at the
     * camera's gateway. Any other network connects with an empty key. Both branches post 5008 with
     * route 2.
     */
    public final void connectToScanResult(ScanResult scanResult) {
        if (scanResult == null) {
            g_2.n("123456", "scanResult == null");
            return;
        }
        if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("WEP")) {
            g_2.l("123456", "开始连接...");
            CameraDevice camera = Utility.cameraDevice;
            camera.deviceIp = camera.gateway;

            String originSsid = scanResult.SSID.replace("\"", "");
            LocalDevicePwdManager localDatabase = LocalDevicePwdManager.getInstance();
            this.connectingKey = localDatabase.getPassword(getApplicationContext(), originSsid);
            Message msg = this.handler.obtainMessage();
            msg.what = 5008;
            msg.arg1 = 2;
            msg.obj = this.connectingKey;
            this.handler.sendMessage(msg);
        } else {
            g_2.l("AboutDeviceActivity", scanResult.SSID + " NO PASSWORD");
            g_2.n("123456", "没有密码");
            Message msg = this.handler.obtainMessage();
            msg.what = 5008;
            msg.arg1 = 2;
            msg.obj = "";
            this.handler.sendMessage(msg);
        }
    }

    /**
     * The firmware directory and the file name SsidUtils.getFileName takes from downloadPath are
     * joined by plain concatenation, so the directory string supplies any separator. Returns true
     * only if that file exists. An empty downloadPath shows a toast, and both failures are written
     * to the upgrade log file.
     */
    public final boolean checkLocalPackage() {
        String downloadDir = StoragePaths.getFirmwareDir(this);

        String reason;
        if (TextUtils.isEmpty(this.downloadPath)) {
            AppSettings.showToast(getApplicationContext(), "error downloadPath 为空");
            reason = "downloadPath 路径为空 ";
        } else {
            this.localPackagePath = downloadDir + SsidUtils.getFileName(this.downloadPath);
            File upgradePackage = new File(this.localPackagePath);
            if (upgradePackage.exists()) {
                return true;
            }
            reason = "downloadPath 文件不存在 " + this.localPackagePath;
        }

        FileLogger.logToFile("AboutDeviceActivity", reason, "logDevUpgrade.txt");
        return false;
    }

    /**
     * Clears connecting, binds the uploader to this handler and shows the progress dialog. The
     * background thread then checks the SD card, parses the package header, asks the device to
     * check the package, and uploads from the offset the device returns. Every outcome reaches the
     * main thread as a handler message.
     */
    public final void uploadFile(String filePath) {

        this.connecting = false;


        SettingItemsAndLog.logConcat(" 固件升级文件名:", filePath, "12233");


        // Set before the thread starts, because the upload error path posts through
        // uploader.handler. A cancel of an earlier upload does not stop this one.
        this.uploader.handler = this.handler;
        this.uploader.confirmed = false;


        this.progressDialog.show();
        g_2.l("12233", " 显示进度条");
        g_2.l("12233", " 启动后台上传线程");


        Thread uploadThread = new Thread() {

            @Override
            public final void run() {
                int status = Utility.cameraDevice.refreshSdInfo();
                g_2.l("12233", " 获取SD卡状态");

                // A result of -1 from refreshSdInfo stops the upload before the file is opened and
                // shows the SD card message through 10008.
                if (status == -1) {
                    AboutDeviceActivity.this.handler.sendEmptyMessage(10008);
                    g_2.n("12233", " SD卡 错误");
                    return;
                }

                AboutDeviceActivity.this.localFile = new File(filePath);
                FileInputStream fileInputStream = null;
                try {
                    // Model and version are read from the package header
                    fileInputStream = new FileInputStream(AboutDeviceActivity.this.localFile);
                    byte[] buffer = new byte[1024];
                    // A single read fills at most 1024 bytes. Unread bytes stay zero and still
                    // become characters in the decoded string.
                    fileInputStream.read(buffer);
                    String str = new String(buffer, Charset.defaultCharset());
                    // The header is decoded with the platform default charset and cut by character
                    // index, not byte index: characters 18 to 79 hold the hardware model and 80 to
                    // 144 the version. A file shorter than 145 characters throws, and the catch
                    // below rejects the package with 10006.
                    String hardwareModel = str.substring(18, 80);
                    String softVersion = str.substring(80, 145);
                    g_2.l("12233", " 从前1024字节里获取 hardware " + hardwareModel + " version " + softVersion);

                    // Both fields are stripped of every character outside their allowed class.
                    // Padding and control bytes in the header therefore drop out, and what remains
                    // can go into the request URL.
                    AboutDeviceActivity.this.hardwareModel = hardwareModel.replaceAll("[^0-9a-zA-Z-_]", "");
                    AboutDeviceActivity.this.softVersion = softVersion.replaceAll("[^0-9a-zA-Z-]", "");
                    g_2.l("12233", " 从前1024字节里获取 hardwareModel " + AboutDeviceActivity.this.hardwareModel + " softversion " + AboutDeviceActivity.this.softVersion);
                    // A field that filters down to an empty string means the header holds no
                    // readable model or version, and the package is rejected with 10006.
                    if (!"".equals(AboutDeviceActivity.this.hardwareModel) && !"".equals(AboutDeviceActivity.this.softVersion) && AboutDeviceActivity.this.hardwareModel != null && AboutDeviceActivity.this.softVersion != null) {
                        // The version is rebuilt as dot-separated single characters taken from its
                        // first four characters, followed by its last eight characters ("1033" and
                        // "20240301" give "1.0.3.3.20240301"). It must be at least eight characters
                        // long after filtering. A shorter value throws, and the catch rejects the
                        // package with 10006.
                        String[] split = AboutDeviceActivity.this.softVersion.substring(0, 4).split("");
                        String versionPrefix = "";
                        for (int i = 0; i < split.length; i++) {
                            versionPrefix = versionPrefix + split[i] + ".";
                        }
                        String originalVersion = AboutDeviceActivity.this.softVersion;
                        String versionSuffix = originalVersion.substring(originalVersion.length() - 8, AboutDeviceActivity.this.softVersion.length());
                        AboutDeviceActivity.this.softVersion = versionPrefix + versionSuffix;
                        g_2.l("12233", "重组后的 softversion " + AboutDeviceActivity.this.softVersion);
                    } else {
                        AboutDeviceActivity.this.handler.sendEmptyMessage(10006);
                        g_2.n("12233", "校验失败 MSG_CHECK_UPGRADEPKT_NAME_ERROR");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AboutDeviceActivity.this.handler.sendEmptyMessage(10006);
                    return;
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                if (AboutDeviceActivity.this.hardwareModel != null && AboutDeviceActivity.this.softVersion != null) {


                    String deviceHttp = Utility.cameraDevice.deviceIp;
                    String model = AboutDeviceActivity.this.hardwareModel;
                    String softversion = AboutDeviceActivity.this.softVersion.trim();
                    // The file length in bytes, as a decimal string, is sent as pktlen so the
                    // device can check the size.
                    String size = String.valueOf(AboutDeviceActivity.this.localFile.length());


                    TreeMap<String, String> map = new TreeMap<>();
                    g_2.l("12233", "开始校验升级包  model " + model + "  softversion " + softversion + "  map " + map.toString());
                    // The device fills the map with "offset" and "unitsize". A result of -1 or a
                    // missing value aborts with 10005. Any other non-zero code is logged, and the
                    // upload still goes on with what the map holds.
                    int checkCode = HttpClient.request(String.format("http://%s%s/checkupgradepktinfo.cgi?&-model=%s&-softversion=%s&-pktlen=%s", deviceHttp, "/cgi-bin/hisnet", model, softversion, size), map);
                    if (checkCode == 0) {
                        g_2.l("12233", "校验成功");
                    } else {
                        FileLogger.logToFile("12233", "校验失败", "logException.txt");
                    }

                    // A result of -1 discards the map, so any values the request wrote into it are
                    // ignored and the check fails with 10005.
                    if (-1 == checkCode) {
                        map = null;
                    }

                    if (map != null) {
                        AboutDeviceActivity.this.uploadOffset = map.get("offset");
                        AboutDeviceActivity.this.uploadUnitSize = map.get("unitsize");
                        androidx.activity.LogLines.appendAndLog(new StringBuilder("获取到文件偏移 ").append(AboutDeviceActivity.this.uploadOffset).append(" 每一块大小 "), AboutDeviceActivity.this.uploadUnitSize, "12233");
                    }
                    if (map == null || AboutDeviceActivity.this.uploadOffset == null || AboutDeviceActivity.this.uploadUnitSize == null) {
                        g_2.n("12233", "校验错误 MSG_CHECK_UPGRADEPKT_INFO ");
                        AboutDeviceActivity.this.handler.sendEmptyMessage(10005);
                        return;
                    }

                    // An offset past the end of the file cannot be resumed from, and is reported
                    // with the name error 10006.
                    if (Integer.valueOf(AboutDeviceActivity.this.uploadOffset).intValue() > AboutDeviceActivity.this.localFile.length()) {
                        g_2.n("12233", "校验错误 MSG_CHECK_UPGRADEPKT_NAME_ERROR ");
                        AboutDeviceActivity.this.handler.sendEmptyMessage(10006);
                        return;
                    } else {
                        Uploader uploader = AboutDeviceActivity.this.uploader;
                        File file = AboutDeviceActivity.this.localFile;
                        String uploadOffset = AboutDeviceActivity.this.uploadOffset;
                        String uploadUnitSize = AboutDeviceActivity.this.uploadUnitSize;
                        // Block size, offset, block count and the upload run under the uploader's
                        // monitor, so they form one consistent set for this upload.
                        synchronized (uploader) {
                            g_2.l("12233", "固件升级包上传");
                            uploader.blockSize = Integer.parseInt(uploadUnitSize);
                            uploader.offset = Long.parseLong(uploadOffset);

                            try {
                                // Ceiling division. Example: a 10000-byte file with a 4096-byte
                                // unit gives 2 remainder 1808, so 3 blocks. An 8192-byte file
                                // gives exactly 2. A unit of 0 makes the modulo throw, which ends
                                // in the catch with 10003.
                                if (0L == file.length() % uploader.blockSize) {
                                    uploader.blockCount = (int) (file.length() / uploader.blockSize);
                                } else {
                                    uploader.blockCount = (int) (file.length() / uploader.blockSize + 1L);
                                }
                                g_2.l("12233", "总块数 " + uploader.blockCount);
                                // Reaching blockCount counts as success (10002). Falling short
                                // while uploader.finished is false counts as failure (10003).
                                // Falling short with finished set posts nothing.
                                int n = uploader.getCurrentBlock(file);
                                g_2.l("12233", "当前第几块 " + n);
                                if (n >= uploader.blockCount) {
                                    g_2.l("12233", "当前块数 >= 总块数 上传成功!");
                                    if (uploader.listener != null) {
                                        Message msg = AboutDeviceActivity.this.handler.obtainMessage();
                                        msg.what = 10002;
                                        AboutDeviceActivity.this.handler.sendMessage(msg);
                                    }
                                } else if (!uploader.finished) {
                                    g_2.l("12233", "当前块数 < 总块数 上传失败!");
                                    if (uploader.listener != null) {
                                        Message msg = AboutDeviceActivity.this.handler.obtainMessage();
                                        msg.what = 10003;
                                        AboutDeviceActivity.this.handler.sendMessage(msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                g_2.l("12233", "异常 上传失败!" + e.getLocalizedMessage());
                                // Sent through uploader.handler, which uploadFile pointed at this
                                // activity's handler before starting the thread.
                                uploader.handler.sendEmptyMessage(10003);
                            }
                        }
                    }
                } else {
                    g_2.n("12233", "校验名字错误 MSG_CHECK_UPGRADEPKT_NAME_ERROR ");
                    AboutDeviceActivity.this.handler.sendEmptyMessage(10006);
                }
            }
        };
        uploadThread.start();
    }


    /**
     * "Connected" here only needs Wi-Fi enabled and an SSID that equals connectingSsid once quotes
     * are stripped. It does not check the BSSID or the supplicant state, which isConnectedTo does.
     * When connected, the upgrade route is chosen at once. Otherwise a connect cycle starts.
     */
    public final void startUpgrade() {
        boolean connected = false;
        WifiInfo currentInfo = this.wifiManager.getConnectionInfo();
        if (this.wifiManager.isWifiEnabled() && currentInfo.getSSID().replace("\"", "").equals(this.connectingSsid.replace("\"", ""))) {
            connected = true;
        }

        if (connected) {
            FileLogger.logToFile("AboutDeviceActivity", "已经连接上了记录仪，直接升级 ", "logDevUpgrade.txt");
            String deviceModel = this.deviceModel;
            if (deviceModel.equals("eeasytechDvr")) {
                FileLogger.logToFile("AboutDeviceActivity", "亿智方案，跳转 FirmwareUpgradeEeasytechActivity", "logDevUpgrade.txt");
                Intent intent = new Intent();
                intent.setClass(this, FirmwareUpgradeEeasytechActivity.class);
                intent.putExtra("localDevPath", this.localPackagePath);
                startActivity(intent);
                return;
            }
            FileLogger.logToFile("AboutDeviceActivity", "海思方案 " + this.deviceModel, "logDevUpgrade.txt");
            uploadFile(this.localPackagePath);
            return;
        }
        g_2.l("AboutDeviceActivity", "没有连接记录仪，先连接");
        // From here on the phone is not on the device network. Wi-Fi is enabled, connecting is
        // set, a rescan is armed at 8 s and a timeout at 15 s, and a first scan runs now. Example:
        // with no match found, 5004 rescans at 8 s, and 5001 gives up at 15 s unless the receiver
        // has connected first.
        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }
        this.connecting = true;


        this.handler.sendEmptyMessageDelayed(5004, 8000L);

        this.handler.sendEmptyMessageDelayed(5001, 15000L);
        scanForDevice(this.connectingSsid);
    }

    /**
     * Fills in the version fields when device attributes exist, clears any stale attempt and
     * registers the receiver. onPause always unregisters it and clears the field, so there is
     * never more than one registration.
     */
    @Override
    public final void onStart() {
        DeviceAttr deviceAttr = Utility.cameraDevice.deviceAttr;
        if (deviceAttr != null) {
            this.firmwareVersionText.setText(deviceAttr.getVersionName());
            this.deviceModelText.setText(deviceAttr.getVersionPackageName());
        }
        this.connecting = false;

        this.scanReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.scanReceiver, filter);
        super.onStart();
    }

    /**
     * Clearing connecting cancels any running attempt in effect: when 5001 fires later,
     * checkConnectionAndUpgrade returns false and the locked branch only dismisses the dialog.
     * Dialogs are dismissed here unless the activity is finishing. The receiver is unregistered so
     * broadcasts stop while paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.connecting = false;
        if (this.pendingDialog != null && !isFinishing()) {
            this.pendingDialog.dismiss();
            this.pendingDialog = null;
        }
        if (this.messageDialog != null && !isFinishing()) {
            this.messageDialog.dismiss();
            this.messageDialog = null;
        }
        if (this.scanReceiver != null) {
            unregisterReceiver(this.scanReceiver);
            this.scanReceiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-registers only when onPause removed the receiver. Right after onStart the field is
        // already set, and registering again would create a second registration.
        if (this.scanReceiver == null) {
            this.scanReceiver = new ScanResultReceiver();
            IntentFilter filter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            registerReceiver(this.scanReceiver, filter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Dismisses the connecting dialog even while finishing, which dismissConnectingDialog skips.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.connectingDialog != null) {
            this.connectingDialog.dismiss();
            this.connectingDialog = null;
        }
    }

    /**
     * Nulling the field makes showConnectingDialog build a fresh dialog next time. Skipped while
     * finishing, when onDestroy dismisses it instead.
     */
    public final void dismissConnectingDialog() {
        if (this.connectingDialog != null && !isFinishing()) {
            this.connectingDialog.dismiss();
            this.connectingDialog = null;
        }
    }

    /**
     * True only when connection info exists, both SSIDs are non-empty and equal once quotes are
     * stripped, the BSSID is present and not "00:00:00:00:00:00", and the supplicant state is
     * COMPLETED. Example: a matching SSID during the association state gives false.
     */
    public final boolean isConnectedTo(String ssid) {
        WifiInfo currentInfo = this.wifiManager.getConnectionInfo();
        boolean result = true;
        if (currentInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            return false;
        }
        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            return false;
        }
        if (currentInfo.getSupplicantState() == null) {
            return false;
        }
        if (!ssid.replace("\"", "").equals(currentInfo.getSSID().replace("\"", "")) || currentInfo.getBSSID().equals("00:00:00:00:00:00") || !currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
            result = false;
        }
        return result;
    }

    /**
     * Synchronized with the other calls on this activity. A fresh scan is requested only when the
     * counter is 6, so later retries just reread the latest results. Without fine location
     * permission it returns silently and sets up no retry.
     */
    public final synchronized void scanForDevice(String ssid) {
        if (this.scanRetryCount == 6) {
            g_2.l("WifiAutoConnectManager", "START SCANNING....6");
            this.wifiManager.startScan();
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return;
        }
        List<ScanResult> scanResults = this.wifiManager.getScanResults();
        // Empty results are retried once a second. After the counter has dropped from 6 to 0, the
        // next empty read resets it to 6 and gives up with a toast. Connecting is cleared only
        // when giving up.
        if (scanResults == null || scanResults.size() < 1) {


            if (this.scanRetryCount < 1) {
                this.scanRetryCount = 6;
                dismissConnectingDialog();
                AppSettings.showToast(this, "附近没有搜索到 " + ssid);
                this.connecting = false;
            } else {
                // The counter drops below 6, so the following retry rereads the results without
                // requesting another scan.
                this.scanRetryCount--;
                g_2.l("WifiAutoConnectManager", "没有扫描到设备，1秒后重新扫描...");
                this.handler.sendEmptyMessageDelayed(5004, 1000L);
            }

            return;
        }
        g_2.l("123456", "开始搜索..");
        for (ScanResult scanResult : scanResults) {
            String originDeviceSSID = scanResult.SSID.replace("\"", "");

            g_2.l("123456", "搜索到 " + originDeviceSSID + " result.level " + scanResult.level);
            // Only device SSIDs count. In test mode the first device SSID found is connected to at
            // once, whatever its name. Otherwise the exact target is stored and connected one
            // second later through 5005.
            if (SsidUtils.isDeviceSsid(originDeviceSSID)) {

                if (AppSettings.testMode) {
                    g_2.l("123456", "isAutoTestToggle ");
                    connectToScanResult(scanResult);
                    return;
                }

                if (originDeviceSSID.equals(ssid.replace("\"", ""))) {

                    g_2.l("123456", "匹配到 " + originDeviceSSID);
                    this.matchedScanResult = scanResult;

                    this.handler.sendEmptyMessageDelayed(5005, 1000L);
                    return;
                }
            }
        }
        // A non-empty list without the target ends the attempt at once, with no retry, and leaves
        // scanRetryCount as it is.
        dismissConnectingDialog();
        AppSettings.showToast(this, "附近没有搜索到 " + ssid);
        this.connecting = false;
    }

}
