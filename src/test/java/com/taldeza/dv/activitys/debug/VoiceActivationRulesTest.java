/*
 * Covers voice activation when the camera's id server cannot be reached. ActivateSpeechActivity,
 * made the top task, shows a Wi-Fi dialog whose positive button opens the system Wi-Fi settings.
 * Once the activity is stopped and resumed on another network, it keeps retrying in virtual time
 * until it gives up. Setup mirrors DebugJobsTest and reuses its joinWifi, SSID and waitFor.
 */
package com.taldeza.dv.activitys.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.selnelor.cameralib.utils.CameraUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

import app.camera.DashcamTestBase;
import standin.DashcamState;

/** Voice activation when the id cannot be had: the Wi-Fi dialog, then the retries off the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivationRulesTest extends DashcamTestBase {

    @Test
    public void unreachableIdServerAsksToLeaveTheCameraWifiThenRetriesTenTimes() {
        Context app = RuntimeEnvironment.getApplication();
        DebugJobsTest.joinWifi(DebugJobsTest.SSID);
        connect(DashcamState.BELBEFEN);
        CameraUtils.put(app, "local_dev_ssid", DebugJobsTest.SSID);
        device.streamConfig.ssid = DebugJobsTest.SSID;
        cam.setSetting(DashcamState.BELBEFEN, "SPEECH", "1");
        // Local port 1 is expected to be unreachable, so the id request fails.
        cam.state().speechUrl = "http://127.0.0.1:1/device";

        // The Wi-Fi dialog is shown only while this screen is the top one.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, ActivateSpeechActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        ActivityController<ActivateSpeechActivity> controller = Robolectric.buildActivity(ActivateSpeechActivity.class,
                new Intent(app, ActivateSpeechActivity.class)).setup();
        ActivateSpeechActivity speech = controller.get();
        assertTrue(DebugJobsTest.waitFor(() -> speech.wifiDialog != null && speech.wifiDialog.getDialog() != null));
        AlertDialog ask = (AlertDialog) speech.wifiDialog.getDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's queued main-thread work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(speech).getNextStartedActivity().getAction());

        // The tester picks another network in the settings and comes back.
        controller.pause().stop();
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
        // restart().resume() replays the return from settings, and the phone now reads HomeNet
        // instead of the camera's network.
        controller.restart().resume();

        assertTrue(DebugJobsTest.waitFor(() -> {
            // Each poll advances the main looper by one second of virtual time, so delayed retries
            // come due without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            return speech.stateText.getText().toString().equals("从设备获取ID失败");
        }));
        assertTrue(speech.tipsText.getText().toString().contains("尝试第 11 次获取ID"));
        // retryCount stops at 10 while the tip text carries 11, one above the retries counted. The
        // button is enabled again for a manual try.
        assertEquals(10, speech.retryCount);
        assertTrue(speech.activateButton.isEnabled());
    }
}
