// Stand-in for WifiUtils (com.thanosfisherman.wifiutils, not served): joins, disconnects and
// forgets networks through Android's WifiManager and reports each result on the main looper.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

import java.util.List;

public final class WifiUtils {
    private static final String TAG = "WifiUtils";
    /** How long a join waits for fresh scan results before giving up on finding the SSID. */
    private static final long SCAN_WAIT_MS = 5000;
    /** How often a join looks at the connection info. */
    private static final long POLL_MS = 500;

    private static boolean logEnabled;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Prepares a join of ssid with password. scanResult, when given, is the network to join (its
     * capabilities pick the security); otherwise the SSID is looked up in the scan results unless
     * skipScan or hidden is set. hidden joins the network as a hidden one.
     */
    public ConnectionRequest connectWith(String ssid, String password, ScanResult scanResult,
                                         boolean skipScan, boolean hidden) {
        return new ConnectionRequest(unquote(ssid), password, scanResult, skipScan, hidden);
    }

    /** Succeeds when WifiManager takes the request or the phone is on no network anyway. */
    public void disconnect(final DisconnectionSuccessListener listener) {
        final boolean done = wifiManager != null && (wifiManager.disconnect() || !isOnAny());
        log("disconnect: " + done);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    listener.success();
                } else {
                    listener.failed(DisconnectionErrorCode.COULD_NOT_DISCONNECT);
                }
            }
        });
    }

    /** Forgets every saved network whose SSID is ssid. */
    public void remove(String ssid, final RemoveSuccessListener listener) {
        String name = unquote(ssid);
        RemoveErrorCode error = null;
        if (wifiManager == null) {
            error = RemoveErrorCode.COULD_NOT_REMOVE;
        } else {
            int found = 0;
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (name.equals(unquote(config.SSID))) {
                        found++;
                        if (!wifiManager.removeNetwork(config.networkId)) {
                            error = RemoveErrorCode.COULD_NOT_REMOVE;
                        }
                    }
                }
            }
            if (found == 0) {
                error = RemoveErrorCode.COULD_NOT_FIND_NETWORK;
            }
        }
        log("remove " + name + ": " + (error == null ? "done" : error));
        final RemoveErrorCode result = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.success();
                } else {
                    listener.failed(result);
                }
            }
        });
    }

    private static String unquote(String ssid) {
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    private boolean isOnAny() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED;
    }

    private boolean isOn(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                && ssid.equals(unquote(info.getSSID()));
    }

    /** One join attempt: started by start(), ends with exactly one listener call. */
    public final class ConnectionRequest {
        private final String ssid;
        private final String password;
        private final ScanResult scanResult;
        private final boolean skipScan;
        private final boolean hidden;
        private long timeoutMillis = 30000;
        private ConnectionSuccessListener listener;
        private BroadcastReceiver receiver;
        private boolean scanning;
        private boolean joining;
        private boolean finished;

        private final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                finish(ConnectionErrorCode.TIMEOUT_OCCURRED);
            }
        };
        private final Runnable scanWaitTask = new Runnable() {
            @Override
            public void run() {
                onScanDone();
            }
        };
        private final Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };

        ConnectionRequest(String ssid, String password, ScanResult scanResult, boolean skipScan, boolean hidden) {
            this.ssid = ssid;
            this.password = password;
            this.scanResult = scanResult;
            this.skipScan = skipScan;
            this.hidden = hidden;
        }

        public ConnectionRequest setTimeout(long millis) {
            timeoutMillis = millis;
            return this;
        }

        public ConnectionRequest onConnectionResult(ConnectionSuccessListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    begin();
                }
            });
        }

        private void begin() {
            log("connect " + ssid);
            if (wifiManager == null || (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true))) {
                finish(ConnectionErrorCode.COULD_NOT_CONNECT);
                return;
            }
            if (isOn(ssid)) {
                finish(null);
                return;
            }
            mainHandler.postDelayed(timeoutTask, timeoutMillis);
            register();
            if (scanResult != null || skipScan || hidden) {
                join(scanResult);
                return;
            }
            ScanResult found = findInScan();
            if (found != null) {
                join(found);
                return;
            }
            if (!wifiManager.startScan()) {
                finish(ConnectionErrorCode.COULD_NOT_SCAN);
                return;
            }
            scanning = true;
            mainHandler.postDelayed(scanWaitTask, SCAN_WAIT_MS);
        }

        private void onScanDone() {
            if (!scanning || finished) {
                return;
            }
            scanning = false;
            mainHandler.removeCallbacks(scanWaitTask);
            ScanResult found = findInScan();
            if (found == null) {
                finish(ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING);
            } else {
                join(found);
            }
        }

        private ScanResult findInScan() {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (ssid.equals(unquote(result.SSID))) {
                        return result;
                    }
                }
            }
            return null;
        }

        private void join(ScanResult result) {
            WifiConfiguration config = buildConfig(result);
            int netId = -1;
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration saved : configs) {
                    if (ssid.equals(unquote(saved.SSID))) {
                        config.networkId = saved.networkId;
                        netId = wifiManager.updateNetwork(config);
                        break;
                    }
                }
            }
            if (netId == -1) {
                // Unlike the library, which on Android 10 and later joins through
                // ConnectivityManager with a WifiNetworkSpecifier, this stub always goes through
                // addNetwork and updateNetwork; for apps targeting API 29 or later, Android 10 and
                // later refuses these and addNetwork returns -1, so the join ends with
                // COULD_NOT_CONNECT.
                netId = wifiManager.addNetwork(config);
            }
            log("join " + ssid + " netId " + netId);
            if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
                finish(ConnectionErrorCode.COULD_NOT_CONNECT);
                return;
            }
            wifiManager.reconnect();
            joining = true;
            poll();
        }

        private WifiConfiguration buildConfig(ScanResult result) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = hidden;
            String caps = result != null && result.capabilities != null ? result.capabilities : null;
            boolean hasKey = !TextUtils.isEmpty(password);
            if (caps != null && caps.contains("WEP")) {
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            } else if (caps != null ? (caps.contains("WPA") || caps.contains("PSK") || caps.contains("SAE")) : hasKey) {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            return config;
        }

        private void poll() {
            if (finished) {
                return;
            }
            if (isOn(ssid)) {
                finish(null);
            } else {
                mainHandler.postDelayed(pollTask, POLL_MS);
            }
        }

        private void register() {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    String action = intent.getAction();
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        onScanDone();
                    } else if (joining && WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)
                            && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                        finish(ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED);
                    } else if (joining && !finished && isOn(ssid)) {
                        finish(null);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }

        /** Ends the attempt: null means success. Later calls are ignored. */
        private void finish(ConnectionErrorCode error) {
            if (finished) {
                return;
            }
            finished = true;
            scanning = false;
            joining = false;
            mainHandler.removeCallbacks(timeoutTask);
            mainHandler.removeCallbacks(scanWaitTask);
            mainHandler.removeCallbacks(pollTask);
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            log("connect " + ssid + ": " + (error == null ? "success" : error));
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.success();
            } else {
                listener.failed(error);
            }
        }
    }
}
