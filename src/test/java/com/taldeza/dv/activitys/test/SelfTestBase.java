/*
 * Gives the self-test screen tests a camera to work against. Before each test it sets the app's
 * static test-mode flag and clears the static TestController, so nothing carries over from the
 * previous test. openTest() joins the shadow Wi-Fi to SSID, connects the inherited camera, and
 * only then builds TestActivity, so the screen finds both while it is being set up. The other
 * helpers send the broadcasts the screen listens for, such as Wi-Fi loss and relayed device
 * events, and poll the controller's current dialog. After each test, leave() undoes the setup.
 */
package com.taldeza.dv.activitys.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.camera.DashcamTestBase;
import app.factorytest.TestController;
import settings.AppSettings;
import standin.DashcamState;

/** A BelbeFen camera on the phone's Wi-Fi in factory test mode, and TestActivity as the scan screen opens it. */
public abstract class SelfTestBase extends DashcamTestBase {

    /**
     * openTest joins this network, and SelfTestRulesTest sets it as the scan screen's target, so
     * both see the same camera name.
     */
    static final String SSID = "BelbeFen_A1B2";

    /**
     * Stays null until openTest runs, so leave() can tell whether there is a screen to tear down.
     */
    protected ActivityController<TestActivity> controller;
    protected TestActivity screen;

    @Before
    public void testMode() {
        // Set before any activity exists, so the screen reads test mode from its very first
        // lifecycle call.
        AppSettings.testMode = true;
        // TestController is a static singleton, and clearing it keeps one test's items and dialogs
        // from leaking into the next.
        TestController.instance = null;
    }

    @After
    public void leave() {
        // Some tests already destroy the screen themselves, as SelfTestJobsTest does; the
        // isDestroyed check skips the second teardown for them.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Reset after each test because the flag is static and would otherwise reach other test
        // classes.
        AppSettings.testMode = false;
    }

    protected TestActivity openTest() {
        joinWifi(SSID);
        connect(DashcamState.BELBEFEN);
        Context app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the screen is live and its first work is
        // queued when this returns.
        controller = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup();
        screen = controller.get();
        return screen;
    }

    protected static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        // The COMPLETED state, together with the BSSID and signal level, makes the shadow report a
        // connected network rather than a bare SSID.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setRssi(-55);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** The phone leaves the camera's Wi-Fi, and the system says so. */
    protected static void dropWifi() {
        // Only the supplicant state is set, leaving no SSID, so code that polls WifiManager also
        // sees the phone as off the camera's network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi()).setConnectionInfo(info);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The type 1 is ConnectivityManager.TYPE_WIFI. The subtype is 0, and the flag true marks
        // the network as available.
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        // dropWifi does not run the main looper, so receivers only see this on the caller's next
        // idleFor.
        RuntimeEnvironment.getApplication().sendBroadcast(changed);
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** A device event as MessageService relays it from the camera's message socket. */
    protected static void deviceEvent(int dataType, String eventId, String payload) {
        Intent intent = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        // eventId and payload are pasted in without escaping, so they must not contain quotes or
        // backslashes. For example, deviceEvent(1, "GK_EVENT_KEYMNG_CLICK", "key0") sends eventid
        // GK_EVENT_KEYMNG_CLICK with payload key0 and result SUCCESS.
        intent.putExtra("data", "{\"mode\":\"NORM_REC\",\"eventid\":\"" + eventId
                + "\",\"arg1\":\"\",\"result\":\"SUCCESS\",\"payload\":\"" + payload + "\"}");
        intent.putExtra("dataType", dataType);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receivers before this returns, so the next dialogSaying sees the
        // screen's reaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller's dialog once it shows the given title or message (at most 30 s). */
    protected static AlertDialog dialogSaying(String text) {
        // A one-slot array, because the lambda cannot assign a local variable.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Read again on each poll, because the dialog the controller holds changes as the
            // items advance.
            TestController tc = TestController.getInstance(null);
            if (tc.dialog == null || !(tc.dialog.getDialog() instanceof AlertDialog)) {
                return false;
            }
            AlertDialog d = (AlertDialog) tc.dialog.getDialog();
            // Title and message are joined, so the text may match either one; a missing title
            // turns into the word null.
            String shown = String.valueOf(shadowOf(d).getTitle()) + " " + shadowOf(d).getMessage();
            // Recorded before the check, so after a 30 s timeout the caller gets the last dialog
            // seen, even one that does not match, or null if none was ever an AlertDialog.
            found[0] = d;
            return d.isShowing() && shown.contains(text);
        });
        return found[0];
    }

    protected static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE. Idling afterwards
        // lets the click handlers and anything they post run.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets worker threads answer until the condition holds (at most 30 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitUpTo(30000, condition);
    }

    protected static void idleFor(long ms) {
        // Moves the main looper's simulated clock forward and runs the tasks that fall due; no
        // real time passes. This is how the 3 s and 10 s Wi-Fi timers are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
