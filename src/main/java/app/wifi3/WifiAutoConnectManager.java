/*
 * Connects the device to a given Wi-Fi network by rewriting the system's saved network list and
 * then asking the Wi-Fi service to switch to it. connectToWifi hands each attempt to a ConnectTask
 * on a new thread. That thread clears saved entries marked with priority 49616 for device SSIDs
 * and removes any entry with the target SSID. It then adds a fresh configuration from
 * createConfiguration, and if adding fails it re-adds the removed entry after updateConfigOwner.
 * The constructor may also start a NetworkRequester, which shares this object's
 * connectivityManager, context and networkRequest fields from its own thread.
 */
package app.wifi3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.LogMessages;
import android.text.TextUtils;

import androidx.activity.ProtocolAndWifiStrings;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import logging.FileLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WifiAutoConnectManager {
    public ConnectivityManager connectivityManager;
    public Context context;
    /**
     * When non-null, this handler receives empty message 11 after the add steps of a ConnectTask
     * and before saving and switching.
     */
    public Handler handler;
    /**
     * Assigned by NetworkRequester.run on its own thread, so it stays null until that thread has
     * built the request.
     */
    public NetworkRequest networkRequest;
    public WifiManager wifiManager;

    /**
     * Builds a new configuration for ssid. All five allowed bit sets are cleared first, so only
     * the bits chosen by securityType are set. A type other than 1, 2 or 3 yields no
     * key-management, cipher or protocol bits. Only the SSID quoting depends on retry.
     */
    public static WifiConfiguration createConfiguration(WifiAutoConnectManager manager, String ssid, String password, int securityType, boolean retry) {
        g_2.l("WifiAutoConnectManager", "18563 创建配制 " + ssid + " Type " + ProtocolAndWifiStrings.securityTypeName(securityType));
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        // Meizu devices take the opposite SSID quoting; the retry flips it again
        boolean useRawSsid = retry != (!Build.MANUFACTURER.toLowerCase().contains("meizu"));
        if (useRawSsid) {
            // stripQuotes drops surrounding quotes if the caller already passed a quoted SSID, so
            // the raw form carries none.
            wifiConfiguration.SSID = stripQuotes(ssid);
        } else {
            wifiConfiguration.SSID = androidx.fragment.app.SettingsListAndStrings.concatThree("\"", ssid, "\"");
        }
        if (securityType == 3) {
            wifiConfiguration.allowedKeyManagement.set(0);
        }
        if (securityType == 1) {
            if (!TextUtils.isEmpty(password)) {
                int length = password.length();
                // WEP keys of 10, 26 or 58 hex digits are set unquoted
                boolean isHexKey = false;
                // For example, "0123456789" has length 10 and only hex digits, so it is stored as
                // given. "abcdefghij" also has length 10, but 'g' fails every range, so it is
                // stored in quotes, as is any key of another length.
                if (length == 10 || length == 26 || length == 58) {
                    isHexKey = true;
                    for (int index = password.length() - 1; index >= 0; index--) {
                        char charAt = password.charAt(index);
                        if ((charAt < '0' || charAt > '9') && ((charAt < 'A' || charAt > 'F') && (charAt < 'a' || charAt > 'f'))) {
                            isHexKey = false;
                            break;
                        }
                    }
                }
                if (isHexKey) {
                    wifiConfiguration.wepKeys[0] = password;
                } else {
                    wifiConfiguration.wepKeys[0] = androidx.fragment.app.SettingsListAndStrings.concatThree("\"", password, "\"");
                }
            }
            // Both auth-algorithm bits 0 and 1 are set, and key slot 0 is the transmit key,
            // matching the slot the password was written to. With an empty password no key is
            // written, but these bits are still set.
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedAuthAlgorithms.set(1);
            wifiConfiguration.allowedKeyManagement.set(0);
            wifiConfiguration.wepTxKeyIndex = 0;
        }
        if (securityType == 2) {
            // The passphrase is always quoted here, with no hex check as there is for type 1.
            // hiddenSSID makes the system probe for the SSID by name.
            wifiConfiguration.preSharedKey = androidx.fragment.app.SettingsListAndStrings.concatThree("\"", password, "\"");
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(0);
            wifiConfiguration.allowedGroupCiphers.set(2);
            wifiConfiguration.allowedPairwiseCiphers.set(1);
            wifiConfiguration.allowedKeyManagement.set(1);
            wifiConfiguration.allowedGroupCiphers.set(3);
            wifiConfiguration.allowedPairwiseCiphers.set(2);
            wifiConfiguration.allowedProtocols.set(1);
            wifiConfiguration.allowedProtocols.set(0);
            wifiConfiguration.status = 2;
            // Only type 2 gets this priority, the marker removeAllSavedNetworks looks for. Types 1
            // and 3 keep the default priority unless updateConfigOwner sets it later.
            wifiConfiguration.priority = 49616;
        }
        return wifiConfiguration;
    }

    /**
     * Marks an existing configuration through reflection. didSelfAdd and selfAdd are looked up
     * among fields declared directly on its class and set true, and priority is set to the marker
     * 49616. If any lookup or set throws, the exception is only logged and the later fields are
     * skipped. updateNetwork still runs with whatever changed, and its returned id is logged.
     */
    public static void updateConfigOwner(WifiAutoConnectManager manager, WifiConfiguration wifiConfiguration) {
        g_2.l("WifiAutoConnectManager", "18563 修改配制 " + wifiConfiguration.SSID);
        try {
            Field declaredField = wifiConfiguration.getClass().getDeclaredField("didSelfAdd");
            declaredField.setAccessible(true);
            declaredField.set(wifiConfiguration, Boolean.TRUE);
            Field declaredField2 = wifiConfiguration.getClass().getDeclaredField("selfAdd");
            declaredField2.setAccessible(true);
            declaredField2.set(wifiConfiguration, Boolean.TRUE);
            Field declaredField3 = wifiConfiguration.getClass().getDeclaredField("priority");
            declaredField3.setAccessible(true);
            declaredField3.set(wifiConfiguration, 49616);
        } catch (Exception e) {
            g_2.n("WifiAutoConnectManager", LogMessages.startMessage(" 18563 ").append(e.toString()).toString());
        }
        int updateNetwork = manager.wifiManager.updateNetwork(wifiConfiguration);
        g_2.n("WifiAutoConnectManager", "18563 " + LogMessages.startMessage("[updateConfigOwner] updateConfigOwner:").append(wifiConfiguration.SSID).append(" netid=").append(updateNetwork).toString());
    }

    public final class ConnectTask implements Runnable {
        public String password;
        public int securityType;
        public String ssid;

        public ConnectTask(String ssid, String password, int securityType) {
            this.ssid = ssid;
            this.password = password;
            this.securityType = securityType;
        }

        /**
         * A failure reported by a return value is logged and the sequence goes on. Any thrown
         * exception aborts the remaining steps and is only printed.
         */
        @Override // java.lang.Runnable
        public void run() {
            try {
                if (!WifiAutoConnectManager.this.wifiManager.isWifiEnabled()) {
                    g_2.l("WifiAutoConnectManager", "openWifi() false");
                    WifiAutoConnectManager.this.wifiManager.setWifiEnabled(true);
                }
                // The state may not have changed right after setWifiEnabled, so a short pause
                // comes before the poll. The loop then waits in 100 ms steps for as long as the
                // state reads 2, with no upper bound. An interrupt only cuts one sleep short.
                Thread.sleep(200);
                while (WifiAutoConnectManager.this.wifiManager.getWifiState() == 2) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                g_2.l("WifiAutoConnectManager", "18563 开始连接... " + this.ssid);
                // Order matters here. The marked device entries go first, then removeConfigIfExist
                // drops the entry with the exact target SSID and keeps that object for the last
                // fallback.
                WifiAutoConnectManager.this.removeAllSavedNetworks();
                WifiConfiguration removeConfigIfExist = WifiAutoConnectManager.removeConfigIfExist(WifiAutoConnectManager.this, this.ssid);
                WifiConfiguration createConfiguration = WifiAutoConnectManager.createConfiguration(WifiAutoConnectManager.this, this.ssid, this.password, this.securityType, false);
                int addNetwork = WifiAutoConnectManager.this.wifiManager.addNetwork(createConfiguration);
                g_2.l("WifiAutoConnectManager", "18563 netID == " + addNetwork);
                g_2.l("WifiAutoConnectManager", "18563 addNetwork 1 netId = " + addNetwork);
                // A negative id means the configuration was rejected, so a second attempt flips
                // the SSID quoting by passing retry as true.
                if (addNetwork < 0) {
                    createConfiguration = WifiAutoConnectManager.createConfiguration(WifiAutoConnectManager.this, this.ssid, this.password, this.securityType, true);
                    addNetwork = WifiAutoConnectManager.this.wifiManager.addNetwork(createConfiguration);
                    g_2.l("WifiAutoConnectManager", "18563 addNetwork 2 netId = " + addNetwork);
                }
                // Last resort: the old entry removed above is marked by updateConfigOwner and
                // added back. If there was no old entry, the id stays negative.
                if (addNetwork < 0 && removeConfigIfExist != null) {
                    WifiAutoConnectManager.updateConfigOwner(WifiAutoConnectManager.this, removeConfigIfExist);
                    addNetwork = WifiAutoConnectManager.this.wifiManager.addNetwork(removeConfigIfExist);
                    g_2.l("WifiAutoConnectManager", "18563 addNetwork 3 netId = " + addNetwork);
                }
                Handler handler = WifiAutoConnectManager.this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(11);
                }
                if (!WifiAutoConnectManager.this.wifiManager.saveConfiguration()) {
                    g_2.l("WifiAutoConnectManager", "18563 [connectToWifi] saveConfiguration failed.");
                }
                WifiInfo connectionInfo = WifiAutoConnectManager.this.wifiManager.getConnectionInfo();
                // Only when a network was added, a connection to a different network with a valid
                // id (not -1) is disabled. A connection already on addNetwork is left alone.
                if (addNetwork >= 0 && !(connectionInfo == null || connectionInfo.getNetworkId() == -1 || connectionInfo.getNetworkId() == addNetwork)) {
                    boolean disableNetwork = WifiAutoConnectManager.this.wifiManager.disableNetwork(connectionInfo.getNetworkId());
                    StringBuilder disableLog = LogMessages.startMessage("18563 ");
                    StringBuilder disableMessage = LogMessages.startMessage("[connectToWifi] disableNetwork 1, ");
                    disableMessage.append(" getNetworkId = " + connectionInfo.getNetworkId() + " result = " + disableNetwork);
                    disableLog.append(disableMessage.toString());
                    g_2.l("WifiAutoConnectManager", disableLog.toString());
                }
                // reassociate runs before enableNetwork. The second argument true asks the service
                // to disable other networks while it tries to connect to addNetwork.
                boolean reassociate = WifiAutoConnectManager.this.wifiManager.reassociate();
                StringBuilder reassociateLog = LogMessages.startMessage("18563 ");
                StringBuilder reassociateMessage = LogMessages.startMessage("[connectToWifi] reassociate 3 result = ");
                reassociateMessage.append(reassociate);
                reassociateLog.append(reassociateMessage.toString());
                g_2.l("WifiAutoConnectManager", reassociateLog.toString());
                boolean enableNetwork = WifiAutoConnectManager.this.wifiManager.enableNetwork(addNetwork, true);
                // The logged SSID comes from the configuration built in this run, even when the
                // old entry was the one added back.
                String configuredSsid = createConfiguration.SSID;
                StringBuilder enableLog = LogMessages.startMessage("18563 ");
                StringBuilder enableMessage = LogMessages.startMessage("[connectToWifi] - " + configuredSsid + "  netID: " + addNetwork + ",isEnable:" + enableNetwork);
                enableLog.append(enableMessage.toString());
                g_2.l("WifiAutoConnectManager", enableLog.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes each saved entry whose priority is 49616 and whose unquoted SSID
     * SsidUtils.isDeviceSsid accepts; other saved networks stay. The list is copied first, so
     * removals cannot disturb the loop, and a null list becomes an empty one, so nothing is
     * removed. The configuration is saved once at the end.
     */
    public void removeAllSavedNetworks() {
        List arrayList;
        g_2.l("WifiAutoConnectManager", "18563 删除所有设备wifi");
        List configuredNetworks = this.wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            arrayList = new ArrayList(configuredNetworks);
        } else {
            arrayList = new ArrayList();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            WifiConfiguration wifiConfiguration = (WifiConfiguration) it.next();
            androidx.activity.LogLines.appendAndLog(LogMessages.startMessage("18563 获取配制列表"), wifiConfiguration.SSID, "WifiAutoConnectManager");
            if (wifiConfiguration.priority == 49616 && SsidUtils.isDeviceSsid(stripQuotes(wifiConfiguration.SSID))) {
                androidx.activity.LogLines.appendAndLog(LogMessages.startMessage("18563 删除该网络 "), wifiConfiguration.SSID, "WifiAutoConnectManager");
                this.wifiManager.removeNetwork(wifiConfiguration.networkId);
            }
        }
        this.wifiManager.saveConfiguration();
    }

    /**
     * Stores the services and context first. Only after that, and only when
     * CameraUtils.getNetworkMode returns 1, is a NetworkRequester thread started, so that thread
     * sees the assigned fields.
     */
    public WifiAutoConnectManager(WifiManager wifiManager, ConnectivityManager connectivityManager, Context context) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        if (CameraUtils.getNetworkMode(context).intValue() == 1) {
            new Thread(new NetworkRequester(this)).start();
        }
    }

    /**
     * Returns the first saved entry whose unquoted SSID equals ssid exactly, after asking the
     * service to remove it. A failed removal is logged, and the entry is still returned. Returns
     * null for a null or empty list or no match. ssid itself is compared as given, so a quoted
     * argument never equals a stripped SSID.
     */
    public static WifiConfiguration removeConfigIfExist(WifiAutoConnectManager manager, String ssid) {
        List<WifiConfiguration> configuredNetworks = manager.wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            g_2.l("WifiAutoConnectManager", "[removeConfigIfExist] 111 return null.");
            return null;
        }
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            if (stripQuotes(wifiConfiguration.SSID).equals(ssid)) {
                if (!manager.wifiManager.removeNetwork(wifiConfiguration.networkId)) {
                    g_2.l("WifiAutoConnectManager", "[removeConfigIfExist] remove failed: " + wifiConfiguration);
                }
                return wifiConfiguration;
            }
        }
        return null;
    }

    /**
     * Null or empty input gives "". A value that starts with a quote and is longer than two
     * characters loses its first and last character, so Cam wrapped in quotes becomes Cam. Two
     * bare quotes and unquoted values come back unchanged.
     */
    public static String stripQuotes(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.startsWith("\"") && value.length() > 2) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Returns at once. Each call starts its own thread, so two calls close together run
     * concurrently against the same manager and saved network list.
     */
    public void connectToWifi(String ssid, String password, int securityType) {
        FileLogger.log("WifiAutoConnectManager", "345856 开始连接...ssid " + ssid);
        new Thread(new ConnectTask(ssid, password, securityType)).start();
    }
}
