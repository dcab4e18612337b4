/*
 * Connects the phone's Wi-Fi to a device network in two ways. connect() hands the SSID and a
 * stored password to a connection library with a 15-second timeout. A Handler runs a scan, match
 * and connect sequence driven by message codes: MSG_RECONNECT scans for the target SSID,
 * MSG_RECONNECT_TO_WPA and connectToScanResult post MSG_CONNECT_SSID with the password, and that
 * message starts the auto-connect manager, which is given this same Handler. The connecting flag,
 * connectingSsid, connectingKey, matchedResult and retryCount are shared across these steps, and
 * notifyFailure clears the flag and pending messages before reporting through the callback.
 */
package app.wifi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.util.List;

import app.activate.ConnectFailureCallback;
import app.wifi3.WifiAutoConnectManager;

import logging.FileLogger;

import settings.AppSettings;

/**
 * WIFI连接类
 */
public final class WifiConnectManager {
    private static final String TAG = "WififConnectManager";
    private static final int MSG_CONNECT_START = 10;
    private static final int MSG_CONNECT_TIMEOUT1 = 11;
    /**
     * Handler message codes; MSG_CONNECT_SSID is public so other code can post it, with arg1 set
     * to 2 and the password in obj.
     */
    private static final int MSG_CONNECT_TIMEOUT = 5001;
    private static final int MSG_RECONNECT = 5004;
    private static final int MSG_RECONNECT_TO_WPA = 5005;
    public static final int MSG_CONNECT_SSID = 5008;

    public WifiManager wifiManager;

    public Context context;

    /**
     * Set by the MSG_RECONNECT scan loop when the target SSID is found; read by connect() and by
     * MSG_RECONNECT_TO_WPA.
     */
    public ScanResult matchedResult;

    public WifiConnectCallback callback;

    /**
     * Static, so one lock is shared by every instance; it is held while the timeout failure is
     * reported.
     */
    public static final Object LOCK = new Object();

    /**
     * Guards against overlapping attempts; set by connect() and the start messages, cleared on
     * library success or failure, by notifyFailure, or when isConnected sees an IP address.
     */
    public boolean connecting = false;

    public String connectingSsid = null;//外部传进来的SSID
    public WifiAutoConnectManager wifiConnector;
    /**
     * Password looked up by SSID with quotes removed; an empty string marks an open network in
     * MSG_CONNECT_SSID.
     */
    public String connectingKey = null;

    public WifiConnectManager (Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiConnector = new WifiAutoConnectManager(wifiManager, connectivityManager, context);
        // Gives the auto-connect manager this class's Handler, so both share one message queue.
        wifiConnector.handler = connectHandler;
    }

    /**
     * Returns true only when the SSIDs match ignoring double quotes, the BSSID is set and not all
     * zeros, and the supplicant state is COMPLETED; each missing field logs and returns false.
     */
    public boolean isConnectedTo(String connectSsid) {
        WifiInfo currentInfo = wifiManager.getConnectionInfo();
        if (currentInfo == null) {
            FileLogger.warn(TAG, "currentInfo == null");
            return false;
        }

        if(TextUtils.isEmpty(connectSsid)){
            FileLogger.warn(TAG, "ssid == null");
            return false;
        }

        if (TextUtils.isEmpty(currentInfo.getBSSID())) {
            FileLogger.warn(TAG, "currentInfo.getBSSID() == null");
            return false;
        }

        if (TextUtils.isEmpty(currentInfo.getSSID())) {
            FileLogger.warn(TAG, "currentInfo.getSSID() == null");
            return false;
        }

        if (currentInfo.getSupplicantState() == null) {
            FileLogger.warn(TAG, "currentInfo.getSupplicantState() == null");
            return false;
        }

        // Android reports SSIDs wrapped in double quotes, so "\"CAM_1\"" and CAM_1 both compare as
        // CAM_1; an all-zero BSSID means no access point is associated.
        return connectSsid.replace("\"", "").equals(currentInfo.getSSID().replace("\"", ""))
                && !currentInfo.getBSSID().equals("00:00:00:00:00:00")
                && currentInfo.getSupplicantState().equals(SupplicantState.COMPLETED);
    }

    /**
     * connect
     *
     * @param connectingSSID
     */
    public void connect(String connectingSSID) {

        FileLogger.log(TAG, "345856 开始连接 " + connectingSSID);

        // A second call while an attempt runs is reported as a failure rather than started.
        if(connecting) {
            FileLogger.log(TAG, "345856 正在连接..结束 " + connectingSSID);
            if (null != callback) {
                ((ConnectFailureCallback) callback).onFailure("正在连接...,");
            }
            return;
        }
        // Only the stored copy is normalized; the raw argument is still used for the connection
        // check and password lookup.
        connectingSsid = SsidUtils.normalizeSsid(connectingSSID);
        if (!wifiManager.isWifiEnabled()) {
            FileLogger.log(TAG, "345856 未始能WIFI 待始能");
            // Enabling is only requested here, not awaited, before the connection check below.
            wifiManager.setWifiEnabled(true);
        }

        // An existing connection ends the call without notifying the callback.
        if (isConnectedTo(connectingSSID)) {
            FileLogger.log(TAG, "345856 已经连上了，结束");
            connecting = false;
            return;
        }
        if (null != callback) {
            ConnectFailureCallback activateCallback = (ConnectFailureCallback) callback;
            g_2.l(activateCallback.activity.tag, "开始连接");
            activateCallback.activity.appendTips("开始连接...");
        }
        // Restores the scan retry budget used by MSG_RECONNECT.
        retryCount = 3;// 重置最大重试次数
        FileLogger.log(TAG, "bConnecting = true");

        g_2.m("MSG_CONNECT_TIMEOUT1");

        connecting = true;
        connectingKey = LocalDevicePwdManager.getInstance().getPassword(context, connectingSSID.replace("\"", ""));
        // Connect mode 3 sets the last flag passed to the library call.
        boolean justThis =  CameraUtils.getConnectMode(context) == 3;
        // The library reports one result through the listener; both outcomes clear connecting so a
        // later connect() is accepted.
        WifiUtils.withContext(context)
                .connectWith(connectingSSID, connectingKey,matchedResult,false,justThis).setTimeout(15000)
                .onConnectionResult(new ConnectionSuccessListener() {
                    @Override
                    public void success() {
                        g_2.l(TAG, "WifiUtils 连接成功");

                        connecting = false;

                        if(null != callback){
                            ActivateSpeechActivity.onWifiConnected(((ConnectFailureCallback) callback).activity);
                        }
                    }

                    @Override
                    public void failed(ConnectionErrorCode errorCode) {
                        g_2.l(TAG, "连接失败 " + errorCode);

                        connecting = false;

                        // Library failures are reported with an empty message; the error code is
                        // only logged.
                        if(callback != null){
                            ((ConnectFailureCallback) callback).onFailure("");
                        }
                    }
                })
                .start();
    }

    /**
     * Scan passes left in MSG_RECONNECT: starting at 3, passes run at 3, 2, 1 and 0, so four scan
     * reads happen, only the first triggers startScan, and the fourth reports failure and resets
     * to 3.
     */
    public int retryCount = 3;


    /**
     * Null input only logs; otherwise both branches post MSG_CONNECT_SSID with arg1 = 2, so the
     * connection starts later on the Handler.
     */
    public void connectToScanResult(ScanResult matchedResult) {

        if(matchedResult == null){
            g_2.n("123456", "scanResult == null");
            return;
        }

        // A capabilities string without WPA or WEP is treated as open and sends an empty password.
        if(!(matchedResult.capabilities.contains("WPA") || matchedResult.capabilities.contains("WEP"))){
            g_2.l(TAG, matchedResult.SSID + " NO PASSWORD");
            g_2.n("123456", "没有密码");
            Message msg = connectHandler.obtainMessage();
            msg.what = MSG_CONNECT_SSID;
            msg.arg1 = 2;
            msg.obj = "";
            connectHandler.sendMessage(msg);
            return;
        }
        // Only the secured path copies the gateway into the camera device IP.
        Utility.cameraDevice.deviceIp = Utility.cameraDevice.gateway;
        connectingKey = LocalDevicePwdManager.getInstance().getPassword(context, matchedResult.SSID.replace("\"", ""));
        Message msg = connectHandler.obtainMessage();
        msg.what = MSG_CONNECT_SSID;
        msg.arg1 = 2;
        msg.obj = connectingKey;
        connectHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor, so messages run one at a time on the looper of the
     * thread that created this manager.
     */
    @SuppressLint("HandlerLeak")
    public final Handler connectHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timeout counts as success, silently, when the phone is on the target SSID
                // and either the attempt already finished or isConnected confirms an IP address.
                case MSG_CONNECT_TIMEOUT: {
                    FileLogger.log(TAG, "超时");
                    retryCount = 3;
                    // 取消重连，连接超时取消重连消息
                    connectHandler.removeMessages(MSG_RECONNECT);

                    if (isConnectedTo(connectingSsid)
                            && (!connecting || isConnected())) {
                        FileLogger.log(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT connected() = true");
                        connecting = false;
                        return;
                    }
                    synchronized (LOCK) {
                        g_2.l(TAG, "bConnecting = false MSG_CONNECT_TIMEOUT 超时");
                        notifyFailure(4, "超时");
                    }
                } break;
                // Sleeps on the Handler's thread, 3400 ms in device mode 1 and 400 ms otherwise,
                // delaying every other queued message.
                case MSG_CONNECT_START: {
                    connecting = true;
                    try {
                        if(CameraUtils.getDeviceMode(context) == 1){
                            Thread.sleep(3000);
                        }
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } break;
                // Schedules the first scan at 8 s and the timeout at 15 s; the timeout removes any
                // reconnect still queued.
                case MSG_CONNECT_TIMEOUT1: {
                    g_2.m("MSG_CONNECT_TIMEOUT");
                    connecting = true;
                    FileLogger.log(TAG, "bConnecting = true wac.setHandler");
                    FileLogger.log(TAG, "wac.setHandler MSG_RECONNECT 8000");
                    connectHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 8000);
                    connectHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 15000);
                    FileLogger.log(TAG, "15秒后超时");
                } break;
                case MSG_RECONNECT: {
                    // Already on the target: isConnected is called for its effect of clearing
                    // connecting once an IP is present; no callback is made.
                    if (isConnectedTo(connectingSsid)) {
                        isConnected();
                        return;
                    }
                    FileLogger.log(TAG, "MSG_RECONNECT loadData() ");
                    String ssid = connectingSsid;
                    synchronized (WifiConnectManager.this) {
                        FileLogger.log(TAG, "loadData() " + ssid);

                        if(retryCount == 3){
                            FileLogger.log(TAG, "345856 START SCANNING....2");
                            wifiManager.startScan();
                        }
                        // Results can come from an earlier scan, since startScan does not block.
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        if (scanResults == null || scanResults.size() < 1) {
                            if (retryCount < 1) {
                                retryCount = 3;
                                FileLogger.log(TAG, "345856 附近没有搜索到..." + ssid);
                                notifyFailure(1, "附近没有搜索到 " + ssid);
                                return;
                            }
                            // An empty list retries after 1 second until the budget runs out.
                            retryCount--;
                            FileLogger.log(TAG, "345856 没有扫描到设备，1秒后重新扫描..." + ssid);
                            connectHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 1000);
                            return;
                        }

                        FileLogger.log(TAG, "345856 开始遍历WIFI列表...");
                        for(ScanResult result : scanResults){

                            String scanSSID = result.SSID.replace("\"", "");
                            g_2.l("123456", "搜索到 " + scanSSID + " result.level " + result.level);
                            // Only device network names are considered; all others are skipped.
                            if (!SsidUtils.isDeviceSsid(scanSSID)) {
                                continue;

                            }

                            // In test mode the first device network found is used whatever SSID
                            // was requested, and connectingSsid is overwritten to match.
                            if(AppSettings.testMode){
                                g_2.l("123456", "isAutoTestToggle ");
                                connectingSsid = SsidUtils.normalizeSsid(result.SSID);
                                connectToScanResult(result);
                                return;
                            }

                            if (!scanSSID.equals(ssid.replace("\"", ""))) {
                                continue;
                            }
                            matchedResult = result;

                            // Device mode 1 waits 1 second before connecting; otherwise the
                            // connect message is queued at once.
                            if(1 == CameraUtils.getDeviceMode(context)){
                                FileLogger.log(TAG, "345856 匹配到 " + scanSSID + " 1秒后连接");
                                connectHandler.sendEmptyMessageDelayed(MSG_RECONNECT_TO_WPA, 1000);
                                return;
                            }
                            FileLogger.log(TAG, "345856 匹配到 " + scanSSID);
                            connectHandler.sendEmptyMessage(MSG_RECONNECT_TO_WPA);
                            return;
                        }

                        // 列表中没有匹配到目标设备
                        if (retryCount < 1) {
                            retryCount = 3;
                            notifyFailure(1, "附近没有搜索到 " + ssid);
                            return;
                        }
                        // No match among device networks retries after 7 seconds instead of 1.
                        retryCount--;
                        g_2.l("WifiAutoConnectManager", "没有扫描到设备，1秒后重新扫描...");
                        FileLogger.log(TAG, "MSG_RECONNECT 7000");
                        connectHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 7000);
                    }
                } break;
                case MSG_RECONNECT_TO_WPA: {
                    connectToScanResult(matchedResult);
                } break;
                // Only arg1 == 2 starts a connection; the third argument is 3 for an empty
                // password and 2 otherwise.
                case MSG_CONNECT_SSID: {
                    connectingKey = (String) msg.obj;
                    int networkid = 2;
                    if(msg.arg1 ==2){
                        try {
                            g_2.l(TAG, "wifi connect ssid = " + connectingSsid);
                            wifiConnector.connectToWifi(connectingSsid, connectingKey, "".equals(connectingKey) ? 3 : networkid);
                        }
                        catch (Exception e) {
                            // Any exception from the connector ends the attempt through
                            // notifyFailure.
                            notifyFailure(3, "wifi连接异常！");
                        }
                    }
                } break;
                default:
                    break;
            }
            // Reached only through break; the early returns above skip it.
            super.handleMessage(msg);
        }
    };

    /**
     * Cancels the queued reconnect and timeout so neither fires after the failure; only the
     * message text goes to the callback.
     */
    public void notifyFailure(int i, String errorCallbackMessage) {
        connecting = false;
        connectHandler.removeMessages(MSG_RECONNECT);
        connectHandler.removeMessages(MSG_CONNECT_TIMEOUT);

        if(callback != null){
            ((ConnectFailureCallback) callback).onFailure(errorCallbackMessage);
        }
    }

    /**
     * Returns true only while connecting, when the current SSID is a device SSID, the state is
     * CONNECTED or OBTAINING_IPADDR, and the IP is nonzero; it then clears connecting. Every false
     * result logs its reason.
     */
    public boolean isConnected() {
        String msg = "";
        if (!connecting) {
            msg = "connected bConnecting == false";
        } else {
            WifiInfo currentInfo = wifiManager.getConnectionInfo();

            // The detailed state is derived from the supplicant state, not read from the
            // connectivity service.
            NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(currentInfo.getSupplicantState());
            g_2.l(TAG, "currentInfo ssid :" + currentInfo.getSSID() + ", connectingSSID :" + connectingSsid + " getBSSID() " + currentInfo.getBSSID());
            g_2.l(TAG, "detailState = " + detailState.toString() + ", currentInfo.getIpAddress() ="+currentInfo.getIpAddress());
            if (currentInfo.getSSID() != null) {
                if (SsidUtils.isDeviceSsid(currentInfo.getSSID().replace("\"", ""))) {
                    if (detailState == NetworkInfo.DetailedState.CONNECTED || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        if (currentInfo.getIpAddress() !=0) {
                            // 已经到了IP获取完成
                            connecting = false;
                            return true;
                        }
                        msg = "IpAddress() == 0";
                    } else {
                        msg = "detailState != CONNECTED OBTAINING_IPADDR";
                    }
                }
                else {
                    msg = "不是我们的设备";
                }
            } else {
                msg = "currentInfo.getSSID() == null";
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            FileLogger.log(TAG, msg);
        }
        return false;
    }
}
