/*
 * Lists the saved camera devices, shows the first one with its Wi-Fi connection state and a slide
 * banner, and joins the phone to that device's Wi-Fi network. A tap goes through onDeviceClicked
 * and connectDevice to handler message 5040, which starts a WifiUtils connect whose result goes to
 * DeviceWifiConnectListener. When the phone is already on the device network, onDeviceConnected
 * derives the device IP and sends 5050, which starts the handshake thread. The steps share the
 * fields connecting, connectingSsid, password and scanResult, plus the global
 * Utility.cameraDevice. onResume also rebuilds the list, looks up a matching scan result when
 * permissions allow, starts a firmware version check and schedules the slide download. onPause
 * drops queued handler messages unless a handshake is running.
 */
package com.taldeza.dv.activitys.devmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.activitys.debug.LiveActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.app.DashCamApp;
import com.taldeza.dv.service.MessageService;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.prirolix.banner.Banner;
import com.prirolix.banner.indicator.CircleIndicator;
import com.prirolix.base.bean.DataBean;
import com.prirolix.base.ui.Cicle;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.wifi3.WifiAutoConnectManager;
import app.activity.BaseActivity;
import callback.PermissionCallback;
import app.camera.CameraDevice;
import androidx.core.content.ContextCompat;
import dialog.ActivateDialog;
import dialog.WifiPasswordDialog;
import app.cydatec.FileListManager;
import guard.ActivityGuard;
import com.trello.rxlifecycle2.android.ActivityEvent;
import listeners.BannerClickListener;
import app.devicemanager.listeners.DeviceTagClickListener;
import app.devicemanager.listeners.OpenAlbumClickListener;
import app.devicemanager.listeners.SelectDeviceClickListener;
import app.devicemanager.listeners.StartDeviceScanAltClickListener;
import app.devicemanager.listeners.StartDeviceScanClickListener;
import logging.FileLogger;
import map.MapManager;
import permission.PermissionUtils;
import prefs.PreferenceUtil;
import app.media.ProgressDialog2;
import redbot.RedBotInfo;
import redbot.RedBotListener;
import redbot.RedBotManager;
import shape.ShapeManager;
import slides.BannerAdapter;
import app.firmware.upgrade.UpgradeManager;
import app.firmware.upgrade.VersionCheckObserver;
import settings.AppSettings;
import app.wifi.WifiListManager;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, PermissionCallback {
    public Cicle redDotView;
    /**
     * SSID of the device being joined. connectDevice and checkWifiConnected strip its quotes
     * before storing it. Message 5040 and onDeviceConnected read it, and onStart clears it.
     */
    public String connectingSsid = "";
    /**
     * Stops connection attempts from overlapping, since onDeviceClicked ignores taps while this is
     * true. onDeviceClicked and connectDevice set it. resetConnecting, onResume, the
     * already-connected shortcut and the manual-connect path clear it.
     */
    public boolean connecting = false;
    /**
     * Wi-Fi password for connectingSsid. Message 2 stores the dialog's value, and message 5040
     * overwrites it with the saved one just before connecting. onStart clears it.
     */
    public String password = "";
    /**
     * Only checked for null, by message 5002, which then abandons the attempt.
     */
    public String pendingSsid = "";
    /**
     * onActivityResult sets this false for request code 0, the live view opened by message 5009.
     * The next checkWifiConnected then returns false once and sets it back to true.
     */
    public boolean firstCheck = true;
    public MainHandler handler;
    public WifiManager wifiManager;
    public PopupWindow menuPopup;
    public View connectButton;
    public View localPhoneButton;
    public View settingButton;
    /**
     * Scan entry whose SSID contains the first device's name, picked in onResume. Message 5040
     * hands it to WifiUtils. It is left unchanged when no entry matches.
     */
    public ScanResult scanResult;
    /**
     * Slides filled by parseSlides. Every adapter made by initBanner2 is given this same list, so
     * reparsing clears and refills the list behind every such adapter.
     */
    public ArrayList bannerSlides = new ArrayList();
    /**
     * Built once by showConnectingDialog and then reused until resetConnecting nulls it.
     */
    public ProgressDialog2 connectingDialog;

    public ImageView addSmallButton, addBigButton;
    public TextView addSmallText;
    public LinearLayout deleteButton;
    public LinearLayout deviceListLayout, emptyLayout;
    public BannerAdapter bannerAdapter;
    public DeviceListAdapter deviceAdapter;
    public List<DevInfo> devices;
    public WifiPasswordDialog tipsDialog;
    public ActivateDialog settingsDialog;
    public GridView deviceGrid;
    /**
     * True between onResume and onPause. showSystemSettingsDialog shows its dialog only while this
     * is set.
     */
    public boolean resumed2 = false;
    public CircleIndicator indicator;
    /**
     * Static, so it outlives this activity instance. It is set true on each path here that
     * confirms the phone is on the device network.
     */
    public static boolean wifiConnected = false;
    /**
     * Tracks whether serviceConnection is bound, so onDestroy unbinds only a live binding.
     */
    public boolean serviceBound = false;
    /**
     * Set when message 5050 starts the handshake. While it is true, onPause keeps queued handler
     * messages and the connecting state.
     */
    public boolean handshaking = false;
    public int retryCount = 0;
    public String lastSsid;
    private static final String LOG_TAG = "DeviceManagerActivity";
    /**
     * Location and Wi-Fi state permissions, checked below API 33 before scan results are read.
     */
    public static String[] LEGACY_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};
    /**
     * From API 33 the check uses this list, which adds NEARBY_WIFI_DEVICES, a permission
     * introduced at that API level.
     */
    public static String[] NEARBY_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.NEARBY_WIFI_DEVICES
    };

    /**
     * Binding callback. The binder is cast to MessageService.LocalBinder, but only the bound flag
     * is kept.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MessageService.LocalBinder localBinder = (MessageService.LocalBinder) binder;
            DeviceManagerActivity.this.serviceBound = true;
            g_2.l(LOG_TAG, "服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DeviceManagerActivity.this.serviceBound = false;
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        // Drops saved support-fragment state before super.onCreate so fragments from a previous
        // instance are not recreated. onSaveInstanceState strips the same key when saving.
        if (bundle != null) {
            bundle.remove("android:support:fragments");
        }
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
        requestWindowFeature(1);
        // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, which keeps the display
        // awake while this screen is shown.
        getWindow().addFlags(128);

        setContentView(R.layout.device_manage);

        MapManager.getInstance();
        // Records privacy display and consent for the AMap SDK so the map SDK may be used
        // afterwards.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);

        // Created before message 5015 is posted below and before any listener can post to it.
        this.handler = new MainHandler(this);
        Utility.initStorage(getApplicationContext());
        String deviceIp = (String) CameraUtils.get(this, "local_dev_ip", "192.168.0.1");
        g_2.l(LOG_TAG, "协议 取ip " + Utility.cameraDevice.deviceIp);
        Utility.cameraDevice.initProtocol(CameraUtils.getDeviceSsid(this), deviceIp);
        this.deviceGrid = (GridView) findViewById(R.id.gvDeviceList);
        this.emptyLayout = (LinearLayout) findViewById(R.id.layout_dev_empty);
        this.deviceListLayout = (LinearLayout) findViewById(R.id.layout_dev_not_empty);
        this.connectButton = findViewById(R.id.btnConnect);
        this.localPhoneButton = findViewById(R.id.localphone);
        this.settingButton = findViewById(R.id.ibsetting);
        this.addSmallButton = (ImageView) findViewById(R.id.addDevSmall);
        this.addSmallText = (TextView) findViewById(R.id.tvAddDevSmall);
        this.addBigButton = (ImageView) findViewById(R.id.addDevBig);
        this.redDotView = (Cicle) findViewById(R.id.redDot);
        // Per-device menu popup. Its size is wrap-content (-2) and it is focusable, so it takes
        // key input. The delete button lives inside it.
        final View popupView = View.inflate(getApplicationContext(), R.layout.dev_item_menu_file, null);
        this.deleteButton = (LinearLayout) popupView.findViewById(R.id.ibdelete);
        this.menuPopup = new PopupWindow(popupView, -2, -2, true);
        // The popup gets a non-null, fully transparent background. PopupWindow needs a background
        // to dismiss on an outside touch on older Android releases.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        this.menuPopup.setBackgroundDrawable(colorDrawable);
        Context context = getApplicationContext();
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        float widthInches = widthPixels / xdpi;
        Math.sqrt(heightPixels / ydpi * widthInches + widthInches * widthInches);
        // Hidden at start. Message 5015 shows it one second later if the stored red-dot setting is
        // on.
        this.redDotView.setVisibility(View.GONE);

        this.handler.sendEmptyMessageDelayed(5015, 1000);
        // A transparent selector removes the grid's default pressed highlight.
        this.deviceGrid.setSelector(new ColorDrawable(0));
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        new WifiAutoConnectManager(this.wifiManager, connectivityManager, getApplicationContext());
        WifiUtils.withContext(this);
        WifiUtils.enableLog(true);
        // this.devices is still null here. onResume replaces the adapter's list before attaching
        // the adapter to the grid.
        this.deviceAdapter = new DeviceListAdapter(this.devices);
        this.deviceGrid.setOnItemClickListener(this);
        this.localPhoneButton.setOnClickListener(new OpenAlbumClickListener(this));
        this.settingButton.setOnClickListener(new AppSettingsClickListener(this));
        if (this.addSmallButton != null) {
            this.addSmallButton.setOnClickListener(new StartDeviceScanClickListener(this));
        }
        this.addBigButton.setOnClickListener(new StartDeviceScanAltClickListener(this));
        this.deleteButton.setOnClickListener(new DeleteDeviceClickListener(this));
        // Click target for each row's more button. getView tags the button with its DevInfo before
        // forwarding the click.
        this.deviceAdapter.moreClickListener = new DeviceTagClickListener(this);
        this.connectButton.setOnClickListener(new ConnectClickListener(this));
        // Stored camera type, default 0, set on the stream protocol before any connection is made.
        int intValue = ((Integer) CameraUtils.get(getApplicationContext(), "device_type", 0));
        Utility.cameraDevice.getStreamProtocol().setCameraType(intValue);
        g_2.l(LOG_TAG, " camnum CAMERA_DEVICE.camNum 1");
        // Red-dot updates from RedBotManager are mirrored into three persisted flags.
        RedBotManager.getInstance().register(this, new RedBotListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed() {
            }

            @Override
            public void onRedBotUpdated() {
                RedBotInfo info = RedBotManager.getInstance().info;
                ShapeManager.getInstance();
                Context app = DeviceManagerActivity.this.getApplicationContext();
                int count = info.count;
                String key = info.key;
                String version = info.version;
                // Stored as count:key:version. For example, count 3, key fw and version 2 give
                // 3:fw:2.
                String value = count + ":" + key + ":" + version;
                String string = (String) PreferenceUtil.get(app, "redbot_app_version", "");
                if (!TextUtils.isEmpty(string)) {
                    String[] split = string.split(":");
                    Integer.valueOf(split[0]).intValue();
                    String str = split[1];
                    String str2 = split[2];
                    g_2.l("RedBotManager", "redbot 显示所有APP红点");
                }
                // The new value replaces the old one unconditionally, and all three red-dot flags
                // are turned on.
                PreferenceUtil.put(app, "redbot_app_version", value);
                PreferenceUtil.setDeviceRedDot(app, true);
                PreferenceUtil.setSettingsRedDot(app, true);
                PreferenceUtil.setAppRedDot(app, true);
            }

            @Override
            public void onRequestFinished() {
            }

            @Override
            public void onRedBotCleared() {
                // Clearing turns all three flags off again.
                PreferenceUtil.setDeviceRedDot(DeviceManagerActivity.this.getApplicationContext(), false);
                PreferenceUtil.setSettingsRedDot(DeviceManagerActivity.this.getApplicationContext(), false);
                PreferenceUtil.setAppRedDot(DeviceManagerActivity.this.getApplicationContext(), false);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed2 = true;
        // Clears the exit flag that a double back-press sets, since the screen is active again.
        DashCamApp.exiting = false;
        g_2.l(LOG_TAG, "onResume");
        FileLogger.writeToFile(LOG_TAG, "进入了设备管理界面", "logUrl.txt");
        // A nonzero app flag makes this screen close itself.
        if (CameraUtils.getAppFlag(getApplicationContext()) != 0) {
            finish();
        }
        // Connection attempts do not survive a pause. Clearing the flag means the first tap after
        // returning is not filtered.
        this.connecting = false;
        FileLogger.d(LOG_TAG, "bConnecting = false; onResume");
        checkWifiConnected();
        boolean hasLEGACY_PERMISSIONS;
        // Reloads the saved list and switches between the empty and list layouts before the first
        // device is read.
        refreshDeviceList();
        if (this.devices != null && this.devices.size() > 0) {
            // Only the first saved device is shown in the header and used for scanning, connecting
            // and the upgrade check.
            DevInfo device = this.devices.get(0);
            if (device != null) {
                TextView tvWifiName = (TextView) findViewById(R.id.tvWifiName);
                if (tvWifiName != null) {
                    String pkg = CameraUtils.getDevicePackage(getApplicationContext());

                    TextView tvOpenWifiTip = (TextView) findViewById(R.id.openWifiTips);
                    // The open-Wi-Fi hint shows when the stored package starts with hime. or
                    // contains dual; a package a.dual.b shows it. An empty or other package hides
                    // it.
                    if (!TextUtils.isEmpty(pkg) && (pkg.startsWith("hime.") || pkg.contains("dual"))) {
                        tvOpenWifiTip.setVisibility(View.VISIBLE);
                    } else {
                        tvOpenWifiTip.setVisibility(View.GONE);
                    }

                    ImageView ivCameraIcon = (ImageView) findViewById(R.id.ivCameraIcon);
                    TextView connectState = (TextView) findViewById(R.id.connectState);
                    ImageView imageView3 = (ImageView) findViewById(R.id.device_more);
                    ImageView ivConnectState = (ImageView) findViewById(R.id.ivConnectState);
                    this.indicator = (CircleIndicator) findViewById(R.id.indicator);
                    if (indicator != null) {
                        indicator.getIndicatorConfig().g = R.color.gray_text;
                        indicator.getIndicatorConfig().h = R.color.main_color;
                    }
                    initBanner2((Banner) findViewById(R.id.banner));
                    // Saved names may carry the quotes Android puts around SSIDs; they are removed
                    // for display.
                    tvWifiName.setText(device.getName().replace("\"", ""));
                    // Connected means the current Wi-Fi is this SSID with a completed supplicant
                    // state (see isConnectedTo).
                    boolean connected = isConnectedTo(device.getName());
                    connectState.setText(connected ? R.string.connected : R.string.un_connect);
                    ivConnectState.setImageResource(connected ? R.drawable.camera_icon_connect : R.drawable.camera_icon_unconnect);
                    if (this.connectButton instanceof Button) {
                        ((Button) this.connectButton).setText(R.string.device_connect);
                    }
                    // The more icon is bound to this DevInfo for the item menu.
                    imageView3.setOnClickListener(new SelectDeviceClickListener(this, device));
                }
            }

            // API 33 and above check the list with NEARBY_WIFI_DEVICES; older releases check the
            // location and Wi-Fi set.
            if (Build.VERSION.SDK_INT >= 33) {
                hasLEGACY_PERMISSIONS = PermissionUtils.hasPermissions(this, NEARBY_PERMISSIONS);
            } else {
                hasLEGACY_PERMISSIONS = PermissionUtils.hasPermissions(this, LEGACY_PERMISSIONS);
            }
            // Without permissions the scan step is skipped and only a log entry is written. The
            // upgrade check below still runs.
            if (!hasLEGACY_PERMISSIONS) {
                FileLogger.writeToFile(LOG_TAG, "没有定位权限", "logConnect.txt");
            } else {
                // Connect type 1 is the manual path, where connectDevice only points the user to
                // system settings, so no scan result is looked up.
                if (CameraUtils.getConnectType(getApplicationContext()) != 1) {
                    g_2.l(LOG_TAG, "开始搜索...");
                    // 0 is PackageManager.PERMISSION_GRANTED. Scan results are read only once fine
                    // location is granted.
                    int state = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (state == 0) {
                        List<ScanResult> sr = wifiManager.getScanResults();
                        // Matching is by substring on the saved name, and a later match overwrites
                        // an earlier one. With saved name CAM1 and scan entries CAM1 then CAM1_5G,
                        // CAM1_5G is kept.
                        for (ScanResult sr2 : sr) {
                            if (sr2.SSID.contains(this.devices.get(0).getName())) {
                                this.scanResult = sr2;
                                g_2.l(LOG_TAG, "搜索匹配到 " + sr2.SSID);
                            }
                        }
                    }

                }
            }

            // check whether the connected device has a firmware update
            UpgradeManager upgradeManager = UpgradeManager.getInstance();
            // The firmware check needs a version name, the device SSID, the device package and
            // network access. The first one missing is logged to logDevUpgrade.txt and the check
            // stops there.
            String fwVersion = CameraUtils.getFirmwareVersion(this);
            if (TextUtils.isEmpty(fwVersion)) {
                FileLogger.writeToFile("固件升级 AutoDownloadDevManager", "固件版本名为空", "logDevUpgrade.txt");
            } else if (TextUtils.isEmpty(CameraUtils.getDeviceSsid(this))) {
                FileLogger.writeToFile("固件升级 AutoDownloadDevManager", "设备SSID为空", "logDevUpgrade.txt");
            } else {
                String devPackage = CameraUtils.getDevicePackage(this);
                if (TextUtils.isEmpty(devPackage)) {
                    FileLogger.writeToFile("固件升级 AutoDownloadDevManager", "设备包名为空", "logDevUpgrade.txt");
                } else {
                    int versionCode = CameraUtils.getFirmwareVersionCode(this);
                    if (ActivityGuard.isNetworkAvailable(this)) {
                        HashMap<String, Object> params = new HashMap<>();
                        // The package is stored on the shared UpgradeManager before the request.
                        // The observer is given the stored version code and version name.
                        upgradeManager.deviceModel = devPackage;
                        params.put("package", devPackage);
                        VersionCheckObserver observer = new VersionCheckObserver(upgradeManager, this, versionCode, fwVersion);
                        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params), null, ActivityEvent.PAUSE).subscribe(observer);
                    } else {
                        FileLogger.writeToFile("固件升级 AutoDownloadDevManager", "没有网络", "logDevUpgrade.txt");
                    }
                }
            }
        } else {
            // With no saved devices, a shared WifiListManager is created on first use and
            // fetchVersion is called on it.
            if (WifiListManager.instance == null) {
                WifiListManager.instance = new WifiListManager();
            }
            WifiListManager.instance.fetchVersion(this);
        }

        // The adapter gets the freshly loaded list before it is attached to the grid and redrawn.
        this.deviceAdapter.devices = devices;
        deviceGrid.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
        handler.sendEmptyMessageDelayed(5020, 3000);
        CameraUtils.getBannerCache(getApplicationContext());
        // The product key defaults to general. The slide download is scheduled three seconds after
        // resume, and only when the device list is showing and the product is not general.
        String product = (String) CameraUtils.get(getApplicationContext(), "local_dev_product", "general");
        g_2.m("loadSlides 1 " + product);
        if (emptyLayout.getVisibility() == View.GONE && !product.equals("general")) {
            handler.sendEmptyMessageDelayed(5030, 3000);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public final void onDeviceSelected(int i) {
        onDeviceClicked();
    }

    /**
     * Handles a device tap. It blocks during an upgrade window or a restore window and filters
     * repeat taps. It then either reuses an existing Wi-Fi link or calls connectDevice.
     */
    public final void onDeviceClicked() {
        g_2.l(LOG_TAG, "点击了设备");
        // Times are in whole seconds. With an upgrade at 1000 and now 1030, the gap is 30, below
        // 45, so the tap only shows the upgrade tip. At 1045 or later, or when the stored time is
        // in the future, the tap proceeds.
        int lastUpgradeTime = CameraUtils.getLastUpgradeTime(this);
        int i = (int) (System.currentTimeMillis() / 1000);
        boolean z = true;
        if (lastUpgradeTime > i || i - lastUpgradeTime >= 45) {
            z = false;
        }
        if (!z) {
            if (isRestoring()) {
                AppSettings.showTipsToast(getApplicationContext(), getString(R.string.tips_restoreing));
            } else {
                // connecting stays true from here until the attempt ends, so taps in between are
                // only logged.
                if (this.connecting) {
                    FileLogger.d(LOG_TAG, "93457954 过滤点击了设备");
                } else {
                    this.connecting = true;
                    FileLogger.d(LOG_TAG, "93457954 点击了设备1");
                    g_2.l(LOG_TAG, "93457954  isOppoTime() end");
                    // Always the adapter's first device, whichever row was tapped.
                    DevInfo device = this.deviceAdapter.devices.get(0);
                    // If already on this network, connecting is skipped: onDeviceConnected runs
                    // directly and the guard is released.
                    if (isConnectedTo(device.getName())) {
                        wifiConnected = true;
                        this.connectingSsid = device.getName();
                        onDeviceConnected();
                        this.connecting = false;
                        return;
                    }
                    connectDevice(device);
                }
            }
        } else {
            AppSettings.showTipsToast(getApplicationContext(), getString(R.string.dev_upgrade_tips_content));
        }
    }

    /**
     * Returns true only after confirming the phone is on a device SSID with an address, and after
     * calling onDeviceConnected. Every other outcome returns false and has no effect beyond
     * logging, except re-arming firstCheck.
     */
    public final boolean checkWifiConnected() {
        // A false firstCheck, set on return from the live view, makes this call exit once and
        // re-arm.
        if (!this.firstCheck) {
            this.firstCheck = true;
            return false;
        } else if (!this.connecting) {
            FileLogger.d(LOG_TAG, "connected bConnecting == false");
            return false;
        } else {
            WifiInfo currentInfo = this.wifiManager.getConnectionInfo();
            SupplicantState connecting = currentInfo.getSupplicantState();
            // Maps the supplicant state to a NetworkInfo detailed state for the checks below.
            NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(connecting);
            g_2.l(LOG_TAG, "currentInfo ssid :" + currentInfo.getSSID() + ", connectingSSID :" + this.connectingSsid + " getBSSID() " + currentInfo.getBSSID());
            StringBuilder sb = new StringBuilder();
            sb.append("detailState = ");
            sb.append(detailState.toString());
            sb.append(", currentInfo.getIpAddress() =");
            sb.append(currentInfo.getIpAddress());
            g_2.l(LOG_TAG, sb.toString());
            if (currentInfo.getSSID() == null) {
                FileLogger.d(LOG_TAG, "currentInfo.getSSID() == null");
                return false;
            } else if (!SsidUtils.isDeviceSsid(currentInfo.getSSID().replace("\"", ""))) {
                FileLogger.d(LOG_TAG, "不是我们的设备");
                return false;
            } else if (detailState != NetworkInfo.DetailedState.CONNECTED && detailState != NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                FileLogger.d(LOG_TAG, "detailState != CONNECTED OBTAINING_IPADDR");
                return false;
            } else if (currentInfo.getIpAddress() == 0) {
                FileLogger.d(LOG_TAG, "IpAddress() == 0");
                return false;
            } else {
                // Nothing is started for an activity that is already finishing.
                if (isFinishing()) {
                    return false;
                }
                this.connectingSsid = currentInfo.getSSID().replace("\"", "");
                g_2.l(LOG_TAG, "currentInfo already connected to CameraDevice:" + currentInfo.getSSID());
                wifiConnected = true;
                onDeviceConnected();
                return true;
            }
        }
    }

    /**
     * Reloads saved devices into this.devices. A null or empty list shows the empty layout;
     * otherwise the list layout shows with the small add controls. The small add views may be
     * absent from the layout, hence the null checks.
     */
    public final void refreshDeviceList() {
        devices = LocalDevicePwdManager.getInstance().loadDevList(this);
        if (devices == null || devices.size() <= 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.deviceListLayout.setVisibility(View.GONE);
            if (addSmallButton != null) {
                addSmallButton.setVisibility(View.GONE);
            }
            if (addSmallText != null) {
                addSmallText.setVisibility(View.GONE);
            }
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.deviceListLayout.setVisibility(View.VISIBLE);
            if (addSmallButton != null) {
                addSmallButton.setVisibility(View.VISIBLE);

            }
            if (addSmallText != null) {
                addSmallText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * connecting is always cleared. The dialog is dismissed whenever it exists.
     */
    public final void resetConnecting() {
        this.connecting = false;
        if (this.connectingDialog != null) {
            this.connectingDialog.dismiss();
            // Nulling the field forces showConnectingDialog to build a fresh dialog next time.
            this.connectingDialog = null;
        }
    }

    /**
     * True within 10 seconds after the stored restore time, in seconds. With a restore at 2000,
     * now 2009 gives true and now 2010 gives false.
     */
    public final boolean isRestoring() {
        int lastRestoreTime = CameraUtils.getLastRestoreTime(this);
        int i = (int) (System.currentTimeMillis() / 1000);
        // A stored time ahead of the clock counts as not restoring.
        if (lastRestoreTime > i) {
            return false;
        }
        return i - lastRestoreTime < 10;
    }

    /**
     * Reads the phone's current Wi-Fi address and puts the device at .1 under the same first three
     * octets. It then updates the shared camera device and starts the handshake through message
     * 5050. When the phone has no address, it retries the tap flow instead.
     */
    public final void onDeviceConnected() {
        // The stream config gets the SSID that was being joined, not the one read back from
        // WifiInfo.
        Utility.cameraDevice.streamConfig.ssid = connectingSsid;
        g_2.l(LOG_TAG, "isMStart " + connectingSsid);
        String ip;
        WifiInfo wifiInfo = DeviceManagerActivity.this.wifiManager.getConnectionInfo();
        // formatIpAddress turns the int from WifiInfo into dotted form; an int of 0 becomes
        // 0.0.0.0.
        String hostAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        try {
            // Parsing a dotted literal involves no DNS lookup. The result is only written to the
            // log.
            ip = InetAddress.getByName(hostAddress).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ip = null;
        }
        String substring = hostAddress.substring(0, hostAddress.lastIndexOf(46));
        Utility.cameraDevice.deviceIp = substring + ".1";
        // serialNumber receives the phone's own address string.
        Utility.cameraDevice.serialNumber = hostAddress;
        g_2.l(LOG_TAG, "取得IP：" + Utility.cameraDevice.deviceIp + " gatewayIP " + ip);
        CameraDevice cameraDevice = Utility.cameraDevice;
        // The device name is derived from the SSID read back from WifiInfo.
        cameraDevice.deviceName = SsidUtils.toDeviceName(wifiInfo.getSSID());
        if (Utility.cameraDevice.deviceIp.equals("0.0.0.1") || Utility.cameraDevice.deviceIp.equals("0.0.0.0")) {
            FileLogger.d(LOG_TAG, "ip 为 0.0.0.0，重连");
            AppSettings.showTipsToast(getApplicationContext(), "ip 为 0.0.0.0，重连");
            WifiInfo currentInfo = wifiManager.getConnectionInfo();
            if (currentInfo != null && SsidUtils.isDeviceSsid(currentInfo.getSSID())) {
                disconnectWifi();
            }
            onDeviceClicked();
            return;
        }
        // The protocol is re-initialised with the derived IP before message 5050 starts the
        // handshake thread.
        Utility.cameraDevice.initProtocol(connectingSsid, Utility.cameraDevice.deviceIp);
        handler.sendEmptyMessage(5050);
    }

    /**
     * Rebuilds a banner from the cached slide JSON. parseSlides refills bannerSlides, a new
     * BannerAdapter wraps that list and is set on the banner, and a fresh CircleIndicator is made.
     * onResume calls this for the header banner and getView calls it for each row.
     */
    public final void initBanner2(Banner banner) {
        g_2.l(LOG_TAG, "7654123 initBanner()");
        // The cache may be null or empty, in which case parseSlides falls back to built-in slides.
        String cache = CameraUtils.getBannerCache(this.getApplicationContext());
        parseSlides(cache);
        g_2.l(LOG_TAG, "7654123 上一次加载的图片 " + cache);
        if (indicator != null) {
            indicator.d(bannerSlides.size(), 0);
        }
        // Each call creates a new adapter over the shared bannerSlides list.
        bannerAdapter = new BannerAdapter(bannerSlides, DeviceManagerActivity.this);
        banner.i = bannerAdapter;
        if (!banner.m) {
            bannerAdapter.c = 0;
        }
        bannerAdapter.registerAdapterDataObserver(banner.I);
        banner.f.setAdapter(bannerAdapter);
        banner.b(banner.q, false);
        banner.a();

        CircleIndicator indicatorView = new CircleIndicator(this, null);
        if (banner.j != null) {
            banner.removeView(banner.j.getIndicatorView());
        }
        indicatorView.getIndicatorConfig().j = true;
        banner.j = indicatorView;
        banner.a();
        if (banner.getAdapter() != null) {
            banner.getAdapter().b = BannerClickListener.INSTANCE;
        }
        banner.h = this;
    }

    /**
     * Keeps the header indicator in step with the banner page, using the slide count as the total.
     */
    @Override
    public final void onPageChanged(int position) {
        if (indicator != null) {
            indicator.d(bannerSlides.size(), position);
        }
    }

    /**
     * Expects JSON of the form {"slides":[{"url":u,"title":t,"type":1}]} and builds one DataBean
     * per entry.
     */
    public final void parseSlides(Object obj) {
        // Cleared first, so slides from an earlier parse are never mixed with new ones.
        bannerSlides.clear();
        if (obj != null) {
            try {
                if (!obj.equals("")) {
                    JSONArray jSONArray = new JSONObject(obj.toString()).getJSONArray("slides");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        String string = jSONObject.getString("url");
                        String string2 = jSONObject.getString("title");
                        // A missing url, title or type throws JSONException. Slides parsed before
                        // it are kept and the rest are skipped.
                        int i2 = jSONObject.getInt("type");
                        DataBean dataBean = new DataBean(string, string2, i2);
                        bannerSlides.add(dataBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                g_2.n(LOG_TAG, " 解析幻灯片失败 " + obj);
            }
        }
        // When nothing was parsed, two bundled drawable slides of type 1 fill the list, so the
        // banner is never empty.
        if (bannerSlides.size() <= 0) {
            ArrayList arrayList = this.bannerSlides;
            List slides = new ArrayList();
            slides.add(new DataBean(Integer.valueOf(R.drawable.changhong_banner1), "分享", 1));
            slides.add(new DataBean(Integer.valueOf(R.drawable.changhong_banner2), "手机互联", 1));
            arrayList.addAll(slides);
        }
    }

    /**
     * True only if the current SSID equals the given name with quotes ignored, the BSSID is
     * present and not all zeros, and the supplicant state is COMPLETED. Any missing piece returns
     * false with a warning log.
     */
    public final boolean isConnectedTo(String str) {
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            FileLogger.w(LOG_TAG, "currentInfo == null");
            return false;
        } else if (TextUtils.isEmpty(str)) {
            FileLogger.w(LOG_TAG, "ssid == null");
            return false;
        } else if (TextUtils.isEmpty(connectionInfo.getBSSID())) {
            FileLogger.w(LOG_TAG, "currentInfo.getBSSID() == null");
            return false;
        } else if (TextUtils.isEmpty(connectionInfo.getSSID())) {
            FileLogger.w(LOG_TAG, "currentInfo.getSSID() == null");
            return false;
        } else if (connectionInfo.getSupplicantState() != null) {
            // For example, the name "CAM1" in quotes and a current SSID of CAM1 match once quotes
            // are stripped.
            return str.replace("\"", "").equals(connectionInfo.getSSID().replace("\"", "")) && !connectionInfo.getBSSID().equals("00:00:00:00:00:00") && connectionInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
        } else {
            FileLogger.w(LOG_TAG, "currentInfo.getSupplicantState() == null");
            return false;
        }
    }

    /**
     * Starts joining the device's network, or asks for manual setup for connect type 1. When the
     * phone is already joined, it goes straight to onDeviceConnected.
     */
    public final void connectDevice(DevInfo deviceInfo) {
        this.connectingSsid = deviceInfo.getName().replace("\"", "");
        int type = CameraUtils.getConnectType(this.getApplicationContext());
        // Type 1 means the user joins in system settings. A dialog shows the SSID and the default
        // password, and the guard is released since no attempt runs here.
        if (type == 1) {
            String password = getString(R.string.defult_pwd);
            String message = String.format(this.getString(R.string.wifi_go_system_set_tips), "", this.connectingSsid, password);
            this.showSystemSettingsDialog(message, this.getString(R.string.cancel), this.getString(R.string.i_know));
            this.connecting = false;
            return;
        }
        g_2.l(LOG_TAG, "93457954  itemClickListener() " + deviceInfo.getName());
        Utility.cameraDevice.deviceIp = "192.168.0.1";
        if (!isConnectedTo(this.connectingSsid)) {
            this.connecting = true;
            this.showConnectingDialog(R.string.device_connect, R.string.aigz_connecting);
            // The connecting dialog shows first, and the WifiUtils connect runs 200 ms later
            // through message 5040.
            this.handler.sendEmptyMessageDelayed(5040, 200);
        } else {
            wifiConnected = true;
            this.onDeviceConnected();
        }
    }

    /**
     * Builds the dialog on first use and reuses it afterwards. Touch and cancel cannot dismiss it,
     * while the back key goes to onBackPressed, so a double press still exits.
     */
    public final void showConnectingDialog(int i, int i2) {
        if (this.connectingDialog == null) {
            ProgressDialog2.Builder builder = new ProgressDialog2.Builder(this);
            builder.title = getString(R.string.device_connect);
            builder.message = getString(R.string.aigz_connecting);
            this.connectingDialog = builder.build();
            this.connectingDialog.setCanceledOnTouchOutside(false);
            this.connectingDialog.setCancelable(false);
            this.connectingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so one back press counts once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        g_2.l(LOG_TAG, "KeyEvent.KEYCODE_BACK4");
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        this.connectingDialog.show();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.remove("android:support:fragments");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onSaveInstanceState(bundle, persistableBundle);
        g_2.l(LOG_TAG, "onSaveInstanceState");
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed2 = false;
        g_2.l(LOG_TAG, "退出了设备管理界面");
        // While a handshake runs, queued messages and the connecting dialog are left alone so the
        // handshake can finish after the pause. Otherwise every pending step, such as a 5040
        // connect or a 5030 download, is dropped.
        if (!this.handshaking) {
            this.handler.removeCallbacksAndMessages(null);
            resetConnecting();
        }
        // Dialog fragments are dismissed only when the activity is not finishing. The fields are
        // cleared so the dialogs are rebuilt next time.
        if (this.settingsDialog != null && !this.isFinishing()) {
            settingsDialog.dismiss();
            this.settingsDialog = null;
        }
        if (this.tipsDialog != null && !this.isFinishing()) {
            tipsDialog.dismiss();
            this.tipsDialog = null;
        }
    }

    /**
     * 显示设置系统wifi提示框
     */
    public final void showSystemSettingsDialog(String title, String option1, String option2) {
        // Shown only while this activity is in the foreground and resumed. Committing a dialog
        // fragment after state has been saved throws, hence the resumed check.
        if (!ActivityGuard.isForeground(this, DeviceManagerActivity.this.getClass().getName())) {
            return;
        }
        if (this.resumed2) {
            g_2.l(LOG_TAG, "onSaveInstanceState showGoSystemSettingDialog");
            this.settingsDialog = ActivateDialog.newInstance(title, option1, option2);
            this.settingsDialog.handler = this.handler;
            this.settingsDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public final void onPermissionsRequested() {

    }

    @Override
    public final void onPermissionsGranted() {

    }

    /**
     * Disconnects the current Wi-Fi through WifiUtils and, when a saved device exists, also
     * removes the first device's network. DisconnectListener and RemoveListener only log the
     * results.
     */
    public final void disconnectWifi() {
        WifiUtils.withContext(DeviceManagerActivity.this).disconnect(new DisconnectListener());
        if (devices != null && devices.size() > 0) {
            WifiUtils.withContext(DeviceManagerActivity.this).remove(devices.get(0).getName(), new RemoveListener());
        }
    }


    @Override
    public final void onMissingPermission() {
        AppSettings.showTipsToast(this, getString(R.string.missing_permission));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Every start begins with no attempt in progress and no remembered SSID or password, and
        // redraws the device rows.
        resetConnecting();
        connectingSsid = "";
        password = "";
        deviceAdapter.notifyDataSetChanged();
        this.handler.sendEmptyMessage(5000);
    }


    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request code 0 is the live view launched by message 5009. Returning from it makes the
        // next checkWifiConnected exit once.
        if (i == 0) {
            this.firstCheck = false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        // Dismisses a connecting dialog that is still showing so it does not outlive the activity.
        resetConnecting();
    }

    @Override
    public final void onBackPressed() {
        // Two presses within 1000 ms exit. Presses at 5000 ms and 5600 ms exit; presses at 5000
        // and 6200 only show the toast again and restart the window.
        long d = System.currentTimeMillis();
        if (d - this.lastBackPressTime < 1000) {
            // Below API 30 the cache folder is cleared through FileListManager before exit.
            if (Build.VERSION.SDK_INT < 30) {
                FileListManager.deleteFilesAndGetSize("cache");
            }
            // Sets the exit flag, stops the foreground service by broadcast and by stopService,
            // and records the exit time.
            DashCamApp.exiting = true;
            g_2.l(LOG_TAG, "退出前台服务");
            sendBroadcast(new Intent("action.exit.service"));
            stopService(new Intent(this, MessageService.class));
            CameraUtils.putLong(getApplicationContext(), "last_exit_app_time", System.currentTimeMillis());
            this.finish();
            return;
        }
        AppSettings.showToast(this, getString(R.string.press_again_quit));
        this.lastBackPressTime = d;
    }

    /**
     * Time of the last single back press in ms. Starting at 0 means the first press only shows the
     * hint.
     */
    public long lastBackPressTime = 0;


    /**
     * Grid adapter over the saved devices. Each row shows the name, connection state and its own
     * banner.
     */
    public final class DeviceListAdapter extends BaseAdapter {
        public List<DevInfo> devices = new ArrayList();
        public View.OnClickListener moreClickListener;

        @Override
        public final boolean isEmpty() {
            return this.devices.size() == 0;
        }

        public DeviceListAdapter(List<DevInfo> list) {
            this.devices = list;
        }

        @Override
        public final int getCount() {
            return this.devices.size();
        }

        @Override
        public final Object getItem(int i) {
            return this.devices.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // The row position doubles as the item id, so ids do not stay stable across list
            // changes.
            return (long) i;
        }


        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            g_2.m("banner getView");
            ViewHolder viewHolder;
            // New rows inflate one of two layouts and cache their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (view == null) {
                if (ActivityGuard.useAltDeviceLayout(getApplicationContext())) {
                    view = View.inflate(getApplicationContext(), R.layout.device_item_0821, null);
                } else {
                    view = View.inflate(getApplicationContext(), R.layout.device_item, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(R.id.tvWifiName);
                ImageView iconView = (ImageView) view.findViewById(R.id.ivCameraIcon);
                viewHolder.stateText = (TextView) view.findViewById(R.id.connectState);
                viewHolder.moreButton = (ImageView) view.findViewById(R.id.device_more);
                viewHolder.stateIcon = (ImageView) view.findViewById(R.id.ivConnectState);
                viewHolder.banner = (Banner) view.findViewById(R.id.banner);


                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            g_2.m("banner initBanner()" + bannerSlides.size());
            // Every bind rebuilds the row banner from the cache, which also reparses the shared
            // bannerSlides list.
            initBanner2(viewHolder.banner);

            String name = devices.get(i).getName().replace("\"", "");
            viewHolder.nameText.setText(name);

            // The state text, colour and icon follow isConnectedTo for this row's SSID.
            boolean connected = DeviceManagerActivity.this.isConnectedTo(this.devices.get(i).getName());
            String state = getResources().getString(connected ? R.string.connected : R.string.un_connect);
            viewHolder.stateText.setTextColor(getResources().getColor(connected ? R.color.connected_text : R.color.unconnect_text));
            viewHolder.stateText.setText(state);
            viewHolder.stateIcon.setImageResource(connected ? R.drawable.camera_icon_connect : R.drawable.camera_icon_unconnect);
            if (connectButton instanceof Button) {
                ((Button) connectButton).setText(R.string.device_connect);
            }
            // A new listener is set on each bind. On click, the button is tagged with this row's
            // DevInfo and the click is passed to moreClickListener if one is set.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DeviceListAdapter.this.moreClickListener != null) {
                        view.setTag(devices.get(i));
                        DeviceListAdapter.this.moreClickListener.onClick(view);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Child views of a device row, stored as the row's tag so they are looked up only once.
     */
    public static final class ViewHolder {
        public TextView nameText;
        public TextView stateText;
        public ImageView moreButton;
        public ImageView stateIcon;
        public Banner banner;
    }


    /**
     * Polls every 100 ms on the calling thread until the popup reports a nonzero width. It then
     * drops the popup below the anchor, shifted left by 60 dp.
     */
    public static void showMenu2(DeviceManagerActivity activity, View view) {
        g_2.l(LOG_TAG, "examplecam_fun showMenu()");

        boolean isWaitofShow = true;
        while (isWaitofShow) {
            if (activity.menuPopup.getWidth() != 0) {
                break;
            }
            g_2.l(LOG_TAG, "showMenu");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        // With density 3.0 the x offset is -180 px; the y offset is 0.
        activity.menuPopup.showAsDropDown(view, -(int) (60.0F * dm.density), (int) (dm.density * 0.0F));
    }

    /**
     * 主线程handler
     */
    public static final class MainHandler extends Handler {
        public final WeakReference<DeviceManagerActivity> activityRef;

        public MainHandler(DeviceManagerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            DeviceManagerActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    // Message 2 carries a password in obj and a choice in arg1. Choice 11 opens
                    // Wi-Fi settings unless a device connection is confirmed; choice 12 opens
                    // location settings.
                    case 2:
                        activity.password = (String) message.obj;
                        switch (message.arg1) {
                            case 11:
                                if (!activity.checkWifiConnected()) {
                                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                                    return;
                                }
                                return;
                            case 12:
                                Intent localQIntent = new Intent();
                                localQIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                                localQIntent.setFlags(268435456);
                                try {
                                    activity.startActivity(localQIntent);
                                    return;
                                } catch (ActivityNotFoundException e) {
                                    localQIntent.setAction("android.settings.SETTINGS");
                                    try {
                                        activity.startActivity(localQIntent);
                                        return;
                                    } catch (Exception colseDialog) {
                                        colseDialog.printStackTrace();
                                        return;
                                    }
                                }
                            case 2:
                                return;
                            default:
                                return;
                        }
                    // Message 5002 sets the device IP to the stored gateway, and a null pending
                    // SSID ends the attempt.
                    case 5002:
                        Utility.cameraDevice.deviceIp = Utility.cameraDevice.gateway;
                        if (activity.pendingSsid == null) {
                            g_2.l(LOG_TAG, "connectAP waitforToConnectSSID is null");
                            activity.connecting = false;
                            FileLogger.d(LOG_TAG, "bConnecting = false connectAP() waitforToConnectSSID == null");
                            activity.resetConnecting();
                            return;
                        }
                        return;
                    // Message 5003 leaves the device network and closes the screen.
                    case 5003:
                        activity.disconnectWifi();
                        activity.finish();
                        return;
                    // Message 5006 calls connectDevice for the DevInfo in obj.
                    case 5006:
                        DevInfo device = (DevInfo) message.obj;
                        activity.connectDevice(device);
                        return;
                    // Message 5009 clears the attempt and opens the live view, using request code
                    // 0 so onActivityResult can react. It opens LiveActivity for player type 3 and
                    // PreviewActivity otherwise.
                    case 5009:
                        activity.resetConnecting();
                        Class cls;
                        if (CameraUtils.getPlayerType(activity.getApplicationContext()) != 3) {
                            cls = PreviewActivity.class;
                        } else {
                            cls = LiveActivity.class;
                        }
                        Intent intent = new Intent(activity, cls);
                        activity.startActivityForResult(intent, 0);
                        return;
                    // Message 5015 shows the red dot when the stored setting is true; a missing
                    // setting counts as false.
                    case 5015:
                        Boolean devActivityRedBot = (Boolean) PreferenceUtil.get(activity.getApplicationContext(), "redbot_dev_activity_setting", Boolean.FALSE);
                        activity.redDotView.setVisibility(devActivityRedBot ? View.VISIBLE : View.GONE);
                        g_2.l(LOG_TAG, "redbot 设备管理界面红点 " + devActivityRedBot);
                        return;
                    // Message 5030 downloads the banner slides for the current product.
                    case 5030:
                        synchronized (activity) {
                            g_2.m("loadSlides 准备下载幻灯片");
                            if (!ActivityGuard.isNetworkAvailable(activity)) {
                                AppSettings.showTipsToast(activity.getApplicationContext(), activity.getString(R.string.not_networrk));
                                g_2.n(LOG_TAG, "loadSlides not error");
                                return;
                            } else if (SsidUtils.isDeviceSsid(activity.wifiManager.getConnectionInfo().getSSID())) {
                                activity.wifiManager.disconnect();
                                g_2.n(LOG_TAG, "loadSlides dev connected ");
                                activity.handler.sendEmptyMessageDelayed(5030, 2000);
                                return;
                            } else {
                                String product = (String) CameraUtils.get(activity.getApplicationContext(), "local_dev_product", "general");
                                // An empty stored product falls back to general.
                                if (TextUtils.isEmpty(product)) {
                                    product = "general";
                                    g_2.m("loadSlides product 为空,暂时默认一个 general");
                                }
                                if (!ActivityGuard.isDefaultLanguage(activity.getApplicationContext())) {
                                    // Outside the default language, the first two letters of the
                                    // locale language are appended. Product x1 with French gives
                                    // x1_fr.
                                    product = product + "_" + activity.getResources().getConfiguration().locale.getLanguage().substring(0, 2);
                                }
                                g_2.m("7654123 loadSlides 开始下载幻灯片..." + product);
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("device", product);
                                // BannerSlidesObserver receives the result. The activity and the
                                // PAUSE event are passed along with the request.
                                HttpRxObservable.getObservable(ApiUtils.getApi().getSlides(hashMap), activity, ActivityEvent.PAUSE).subscribe(new BannerSlidesObserver(activity));
                                return;
                            }
                        }
                    case 456456:
                        return;
                    // Message 5040 performs the actual Wi-Fi join.
                    case 5040:
                        // Records the attempt time under last_connect_time before connecting.
                        CameraUtils.putLong(activity, "last_connect_time", System.currentTimeMillis());
                        // The saved password for the quote-stripped SSID replaces any earlier
                        // value.
                        activity.password = LocalDevicePwdManager.getInstance().getPassword(activity, activity.connectingSsid.replace("\"", ""));
                        FileLogger.d(LOG_TAG, "连接 WIFI:" + activity.connectingSsid + " 密码:******");
                        // The last connectWith flag is true only for connect type 3.
                        boolean setAuthAlgorithm5 = (CameraUtils.getConnectType(activity.getApplicationContext()) == 3);
                        // The timeout is 15000 ms, and the scan result from onResume may be null.
                        // DeviceWifiConnectListener receives the outcome.
                        WifiUtils.withContext(activity).connectWith(activity.connectingSsid, activity.password, activity.scanResult, false, setAuthAlgorithm5).setTimeout(15000).onConnectionResult(new DeviceWifiConnectListener(activity)).start();
                        return;
                    // Message 5050 marks the handshake as running, shows the connecting dialog and
                    // starts HandshakeRetryThread.
                    case 5050:
                        FileLogger.d(LOG_TAG, "开始握手");
                        activity.handshaking = true;
                        activity.showConnectingDialog(R.string.device_connect, R.string.aigz_connecting);
                        new HandshakeRetryThread(activity).start();
                        return;
                    default:
                        return;
                }
            }

        }
    }

}
