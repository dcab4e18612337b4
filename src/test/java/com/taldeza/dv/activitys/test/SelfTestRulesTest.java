/*
 * Checks the self-test's edge rules, each against a freshly opened screen. They cover which screen
 * the scan screen opens for each auto-test value, how RTC failures are scored, closing right after
 * opening, and the guard on formatting the TF card. They also cover leaving after Wi-Fi loss, and
 * which relayed socket lines make the screen send action.communication.init. Several tests drive
 * the screen with the base class's helpers and then inspect TestController item statuses or the
 * app's recorded broadcasts.
 */
package com.taldeza.dv.activitys.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.factorytest.TestController;

@RunWith(RobolectricTestRunner.class)
public class SelfTestRulesTest extends SelfTestBase {

    @Test
    public void scanScreenOpensTheSelfTestOnlyForTheOldDebugScreensAutoTest() {
        // An auto-test value of 2 leads from the scan screen to TestActivity, while 1 leads to
        // PreviewActivity.
        CameraUtils.setAutoTest(RuntimeEnvironment.getApplication(), 2);
        assertEquals(TestActivity.class.getName(), screenAfterJoining());
        CameraUtils.setAutoTest(RuntimeEnvironment.getApplication(), 1);
        assertEquals(PreviewActivity.class.getName(), screenAfterJoining());
    }

    private String screenAfterJoining() {
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        scan.targetSsid = SSID;
        // The handler is driven directly with the target SSID already set, with no real scan.
        // idleFor(10) then lets the message run.
        scan.handler.sendEmptyMessage(10);
        idleFor(10);
        Intent next = shadowOf(scan).getNextStartedActivity();
        // The scan screen stays open behind the screen it launches.
        assertFalse(scan.isFinishing());
        // If no screen was started, next is null and this line throws.
        return next.getComponent().getClassName();
    }

    @Test
    public void aFailedRtcReadFailsThatItemAndTheRunGoesOn() {
        // The camera's clock is set one hour (3,600,000 ms) off. The RTC item ends at status 2,
        // yet the camera dialog still shows, so the run continues.
        cam.state().clockOffsetMs = 3600_000L;
        openTest();
        AlertDialog camera = dialogSaying("镜头模组");
        assertEquals(2, TestController.getInstance(null).findItem("RTC").status);
        assertTrue(camera.isShowing());
    }

    @Test
    public void rtcReadsThatAllFailFailTheItem() {
        openTest();
        // Waits until the RTC item is at status 1 before unplugging, so the unplug lands while its
        // reads are under way and all of them fail.
        assertTrue(waitFor(() -> TestController.getInstance(null).findItem("RTC").status == 1));
        unplugCamera();
        dialogSaying("镜头模组");
        assertEquals(2, TestController.getInstance(null).findItem("RTC").status);
    }

    @Test
    public void closingWithinTwoSecondsLeavesTheEnterTaskQuiet() throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread, including worker threads the screen starts. The
        // finally block restores the previous handler for other tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            openTest();
            controller.pause().stop().destroy();
            // A real-time sleep of 2.5 s, past the two seconds in the test name, so work started
            // on open has time to run after the screen is gone.
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(null, thrown[0]);
    }

    @Test
    public void formatTfStopsRecordingFirstOnceNoItemIsRunning() {
        cam.setRecording(true);
        openTest();
        // The first click comes while an item is still running, so recording must stay on.
        screen.findViewById(R.id.testFormatTf).performClick();
        // Refused while an item is running; the tester fails the rest by hand.
        assertTrue(cam.isRecording());
        String[] rest = {"镜头模组", "重力感应", "按键:1", "按键:2", "声控", "ACC"};
        for (String title : rest) {
            // The negative button fails each of the six remaining items, leaving no item running.
            click(dialogSaying(title), DialogInterface.BUTTON_NEGATIVE);
        }
        deviceEvent(1, "STATEMNG_START", "");
        screen.findViewById(R.id.testFormatTf).performClick();
        AlertDialog result = dialogSaying("格式化成功");
        assertTrue(result.isShowing());
        // A successful format leaves the camera no longer recording.
        assertFalse(cam.isRecording());
    }

    @Test
    public void wifiLossGivesTenSecondsToReconnectThenLeaves() {
        openTest();
        dropWifi();
        // After 3.1 s of looper time the screen shows the reconnect hint but stays open.
        idleFor(3100);
        assertEquals(screen.getString(R.string.try_reconnect_wifi), screen.textEmrRecording.getText().toString());
        assertFalse(screen.isFinishing());
        // A further 7 s (10.1 s in all) passes the ten-second limit, and the screen finishes.
        idleFor(7000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void beidouLinesAreNotSocketErrors() {
        openTest();
        Intent beidou = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        beidou.putExtra("data", "{\"msgid\":\"glonass_staellite\",\"info\":{\"value\":\"1,40-2,38\"}}");
        beidou.putExtra("dataType", 4);
        // The recorded list will also contain the test's own broadcast at index before, so the
        // search starts at before + 1 and covers only what the screen sent in reply.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        RuntimeEnvironment.getApplication().sendBroadcast(beidou);
        idleFor(10);
        // A JSON satellite line with dataType 4 must not restart the channel.
        assertFalse(initSentSince(before + 1));

        Intent alert = new Intent("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION");
        alert.putExtra("data", "socket closed");
        alert.putExtra("dataType", 4);
        int mark = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        RuntimeEnvironment.getApplication().sendBroadcast(alert);
        idleFor(10);
        // A plain-text "socket closed" line with the same dataType 4 must lead to an init
        // broadcast.
        assertTrue(initSentSince(mark + 1));
    }

    private static boolean initSentSince(int index) {
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from index to the end of the app's recorded broadcasts for the channel init
        // action.
        for (int i = index; i < sent.size(); i++) {
            if ("action.communication.init".equals(sent.get(i).getAction())) {
                return true;
            }
        }
        return false;
    }
}
