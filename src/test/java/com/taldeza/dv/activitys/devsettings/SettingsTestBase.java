package com.taldeza.dv.activitys.devsettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taldeza.dv.aigz.R;

import app.camera.DashcamTestBase;

import com.selnelor.cameralib.utils.SsidUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Puts the phone on a camera's Wi-Fi, connects its protocol and opens the settings screen as StopRecordingRunnable does. */
public abstract class SettingsTestBase extends DashcamTestBase {

    ActivityController<DevicePreferActivity> controller;
    DevicePreferActivity activity;
    DevicePreferActivity.SettingsFragment fragment;

    /** The phone joins ssid, as the system reports it after a join. */
    static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    static String ssidOf(String protocol) {
        for (String[] c : CAMERAS) {
            if (c[2].equals(protocol)) {
                return c[0];
            }
        }
        throw new IllegalArgumentException(protocol);
    }

    /** Connected to the camera of protocol, the settings screen opened and its device values loaded. */
    DevicePreferActivity openSettings(String protocol) {
        SsidUtils.headList = new String[]{"fvDvr", "BelbeFen", "HimDvr", "CarDV"};
        connect(protocol);
        device.deviceName = ssidOf(protocol);
        previewSync();
        joinWifi(device.deviceName);
        controller = Robolectric.buildActivity(DevicePreferActivity.class).setup();
        activity = controller.get();
        idle();
        fragment = activity.settingsFragment;
        // The loader thread refreshes the values from the camera, then posts 100 to the UI thread.
        waitFor(() -> fragment.capabilityList != null && loaderDone());
        return activity;
    }

    /** What the preview's sync pass (androidx.activity.HostTaskRunnable) has done before its settings button is used. */
    void previewSync() {
        assertTrue(device.loadDeviceAttr(device.deviceAttr) == 0);
        String id = device.getStreamProtocol().getProtocolName();
        if (id.equals("HimDvr") || id.equals("eeasytechDvr") || id.equals("nortano")) {
            device.getStreamProtocol().loadSettingsMenu();
        } else {
            device.syncTime();
        }
    }

    private boolean loaderDone() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("getPreferenceThread") && t.isAlive()) {
                return false;
            }
        }
        return true;
    }

    Preference row(String key) {
        return fragment.findPreference(key);
    }

    /** Taps the row of key in the settings list. */
    static void tapRow(PreferenceFragment fragment, String key) {
        Preference row = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == row) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    void tapRow(String key) {
        tapRow(fragment, key);
    }

    /** Taps line position of the list dialog on top (HiListPreference's choices). */
    static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps OK in the warning dialog on top (format, reset). */
    static void confirmListDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK01).performClick();
        idle();
    }

    /** Taps OK in the confirm dialog on top (H.265, light frequency, low-fps recording). */
    static void confirmTips() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Lets the settings command thread finish its queue, then runs what it posted to the UI thread. */
    void drainCommands() {
        AtomicBoolean done = new AtomicBoolean();
        fragment.handler.post(() -> done.set(true));
        waitFor(done::get);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    idle();
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
