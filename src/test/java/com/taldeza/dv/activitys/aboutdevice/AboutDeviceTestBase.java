package com.taldeza.dv.activitys.aboutdevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.camera.CameraDevice;
import app.firmware.upgrade.UpgradeManager;
import protocol.ProtocolState;
import standin.CloudStandIn;
import standin.DashcamStandIn;
import storage.StoragePaths;

/**
 * The dashcam and cloud stand-ins, a camera connected as the preview screen leaves it (device
 * attributes loaded and saved, its password stored), and the phone's Wi-Fi played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AboutDeviceTestBase {
    static final String BELBEFEN_SSID = "BelbeFen_A1B2";
    static final String EEASYTECH_SSID = "CarDV_A1B2";
    static final String KEY = "12345678";

    final Application app = RuntimeEnvironment.getApplication();
    final CameraDevice device = Utility.cameraDevice;
    final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    DashcamStandIn cam;
    CloudStandIn cloud;
    private String[] heads;

    @Before
    public void startStandIns() throws Exception {
        cam = new DashcamStandIn().start();
        cam.installProxy();
        cloud = new CloudStandIn().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        Utility.initStorage(app);
        UpgradeManager.instance = null;
        heads = SsidUtils.headList;
        // The camera SSID prefixes as the cloud's list has them
        SsidUtils.headList = new String[]{"fvDvr", "BelbeFen", "HimDvr", "CarDV"};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopStandIns() {
        SsidUtils.headList = heads;
        cloud.stop();
        cam.stop();
        cam.uninstallProxy();
        System.clearProperty("cloud.base.url");
    }

    /** As the preview screen does once on the camera's Wi-Fi: protocol, device attributes, saved values. */
    void connect(String ssid, String ip) {
        ProtocolState.current = null;
        device.protocolPrefixes = null;
        device.streamProtocol = null;
        device.sdCardInfo = null;
        device.deviceAttr = new DeviceAttr();
        device.deviceIp = ip;
        device.gateway = ip;
        device.initProtocol(ssid, ip);
        assertTrue(device.loadDeviceAttr(device.deviceAttr) == 0);
        CameraUtils.put(app, "local_dev_package", device.deviceAttr.getVersionPackageName());
        CameraUtils.put(app, "local_dev_version", device.deviceAttr.getVersionName());
        CameraUtils.put(app, "local_dev_version_code", device.deviceAttr.getVersionCode());
        CameraUtils.put(app, "local_dev_ssid", ssid);
        LocalDevicePwdManager.getInstance().savePassword(ssid, KEY, app);
    }

    /** A package left by the background download, recorded as newer than the camera's firmware. */
    File storedPackage(String name, byte[] content, int code) throws Exception {
        File file = new File(StoragePaths.getFirmwareDir(app), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        CameraUtils.saveFirmwareInfo(app, device.deviceAttr.getVersionPackageName() + "&" + code + "&"
                + CameraUtils.getDeviceName(app) + "&" + cloud.baseUrl() + "files/" + name + "&fixes");
        return file;
    }

    AboutDeviceActivity open(boolean fromMain) {
        Intent intent = new Intent(app, AboutDeviceActivity.class);
        if (fromMain) {
            intent.putExtra("isFromMain", true);
        }
        onTop(AboutDeviceActivity.class);
        AboutDeviceActivity activity = Robolectric.buildActivity(AboutDeviceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The phone on its mobile data: Wi-Fi on, joined to nothing. */
    void leaveWifi() {
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
    }

    /** The phone joined to ssid; with broadcast the system also announces it. */
    void joinWifi(String ssid, boolean broadcast) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName(device.deviceIp.replaceAll("\\.1$", ".100")));
        shadowOf(wifi).setConnectionInfo(info);
        if (broadcast) {
            NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    1, 0, true, NetworkInfo.State.CONNECTED);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo", networkInfo));
        }
        idle();
    }

    void scanFinds(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -40;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }

    /**
     * Plays the phone's Wi-Fi once the app has enabled the network it added: the right key joins
     * the camera (announced by the system when broadcast is set), a wrong one ends in the
     * supplicant's authentication error. Returns the key the app used.
     */
    String answerJoin(String ssid, boolean broadcast) throws Exception {
        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        String key = config.preSharedKey.replace("\"", "");
        if (key.equals(cam.getWifiKey())) {
            joinWifi(ssid, broadcast);
        } else {
            app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            idle();
        }
        return key;
    }

    /** The task list the foreground checks read: cls is the top activity. */
    void onTop(Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; background threads get up to 20 s. */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
