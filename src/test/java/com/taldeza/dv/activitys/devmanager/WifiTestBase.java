package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.selnelor.cameralib.utils.LocalDeviceFilterManager;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.camera.CameraDevice;
import protocol.ProtocolState;
import settings.AppSettings;
import standin.CloudStandIn;
import standin.DashcamStandIn;

/**
 * The phone around the home and scan screens: the dashcam and cloud stand-ins, location and Wi-Fi
 * permissions granted, GPS on, and a Wi-Fi radio that joins a network the app enables when the
 * password matches the camera's key (the stand-in's), as a phone joining a camera's access point.
 */
public abstract class WifiTestBase {

    /** A MStar camera: its access point hands out 192.168.1.x, the camera is 192.168.1.1. */
    static final String CAMERA_SSID = "HimDvr_A1B2";
    static final String PHONE_IP = "192.168.1.100";

    Application app;
    DashcamStandIn camera;
    CloudStandIn cloud;
    WifiManager wifi;
    private String[] heads;

    @Before
    public void startPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        camera = new DashcamStandIn().start();
        camera.installProxy();
        cloud = new CloudStandIn().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        shadowOf(app).grantPermissions(DeviceManagerActivity.NEARBY_PERMISSIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        heads = SsidUtils.headList;
        LocalDevicePwdManager.devList = null;
        LocalDeviceFilterManager.filterList = null;
        AppSettings.testMode = false;
        DeviceManagerActivity.wifiConnected = false;
        ProtocolState.current = null;
        CameraDevice device = Utility.cameraDevice;
        device.protocolPrefixes = null;
        device.streamProtocol = null;
    }

    @After
    public void stopPhone() {
        cloud.stop();
        camera.stop();
        System.clearProperty("cloud.base.url");
        SsidUtils.headList = heads;
        AppSettings.testMode = false;
    }

    static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:0" + (Math.abs(ssid.hashCode()) % 10);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    void nearby(ScanResult... results) {
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    /** The phone is on ssid with the address ip (null: on no network). */
    void onNetwork(String ssid, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID("02:00:00:00:00:01");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        } else {
            shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The radio answers the app's last enabled network: it joins when the configured key is the
     * camera's (or the network is open), else it reports an authentication failure. Returns the
     * SSID it was asked to join, or null when nothing was enabled.
     */
    String radioAnswers() throws Exception {
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        if (last == null) {
            return null;
        }
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(last.first);
        String ssid = config.SSID.replace("\"", "");
        String key = config.preSharedKey == null ? null : config.preSharedKey.replace("\"", "");
        if (key == null || key.equals(camera.getWifiKey())) {
            onNetwork(ssid, PHONE_IP);
            Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(changed);
        } else {
            Intent failure = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            failure.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
            app.sendBroadcast(failure);
        }
        return ssid;
    }

    /** As the phone reports it: the given activity is the top one of the app's task. */
    void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done (background threads post to it), 15 s at most. */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(10);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    static List<String> nextStarted(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return names;
    }
}
