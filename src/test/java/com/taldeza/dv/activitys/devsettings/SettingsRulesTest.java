package com.taldeza.dv.activitys.devsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.ui.dialog.ModifyWifiActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.DashcamState;

/** The guards and failure paths the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsTestBase {

    @Test
    public void screenClosesWithin45SecondsOfTheLastRecordingMark() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The mark is in seconds and set 10 s in the past, inside the 45 s window, so setup must
        // already be finishing the screen.
        CameraUtils.saveInt(ctx, "dev_upgrade_start_time_1", (int) (System.currentTimeMillis() / 1000) - 10);
        connect(DashcamState.BELBEFEN);
        joinWifi("BelbeFen_A1B2");
        DevicePreferActivity screen = Robolectric.buildActivity(DevicePreferActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeOffTheCameraWifiAsksToConnectAndSendsNothing() {
        openSettings(DashcamState.BELBEFEN);
        // Moves the phone off the camera's Wi-Fi after opening: the pick then only toasts
        // un_connect, and the camera keeps 3MIN.
        joinWifi("HomeNet");
        tapRow("Rec_Split_Time");
        pick(2);
        drainCommands();
        assertEquals(text(R.string.un_connect), latestToast());
        assertEquals("3MIN", cam.getSetting(DashcamState.BELBEFEN, "Rec_Split_Time"));
    }

    @Test
    public void failedChangeOnTheCameraWifiShowsFailureAndKeepsTheValue() {
        openSettings(DashcamState.MSTART);
        // The phone stays on the camera's Wi-Fi, yet the command fails: the failure toast shows
        // and the summary keeps 3min.
        unplugCamera();
        tapRow("Camera.Menu.VideoClipTime");
        pick(2);
        drainCommands();
        assertEquals(text(R.string.operation_failed), latestToast());
        assertEquals("3min", row("Camera.Menu.VideoClipTime").getSummary());
    }

    @Test
    public void failedChangeAfterLeavingTheWifiRejoinsWithThisCamerasPassword() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LocalDevicePwdManager store = LocalDevicePwdManager.getInstance();
        // The stored list is cleared so it holds just these two entries; the other camera comes
        // first, so a lookup that ignored the name would return the wrong key.
        store.loadDevList(ctx).clear();
        LocalDevicePwdManager.devList.add(saved("HimDvr_OTHER", "otherpass1"));
        LocalDevicePwdManager.devList.add(saved("BelbeFen_A1B2", "campass99"));
        store.saveDevList(ctx);
        openSettings(DashcamState.BELBEFEN);

        // The phone drops off the camera's Wi-Fi while the change waits in the command queue.
        CountDownLatch hold = new CountDownLatch(1);
        // A blocking task on the fragment's handler holds the command queue for up to 10 s, so the
        // pick, the Wi-Fi switch and the unplug all happen before the change is processed.
        fragment.handler.post(() -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since the wait cannot rethrow from this lambda.
                Thread.currentThread().interrupt();
            }
        });
        tapRow("Rec_Split_Time");
        pick(2);
        joinWifi("HomeNet");
        unplugCamera();
        // Releases the queue: the change now runs with the phone on HomeNet and the camera
        // unreachable.
        hold.countDown();
        drainCommands();
        idleFor(100);

        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        AtomicReference<WifiConfiguration> joined = new AtomicReference<>();
        // The rejoin runs on WifiUtils' own thread: wait for its network to be configured.
        waitFor(() -> {
            for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                // WifiConfiguration stores the SSID wrapped in quotes, so the match must include
                // them.
                if (c.SSID.equals("\"BelbeFen_A1B2\"")) {
                    joined.set(c);
                }
            }
            return joined.get() != null;
        });
        // The rejoin must use this camera's stored key, quoted the same way, not the other
        // camera's.
        assertEquals("\"campass99\"", joined.get().preSharedKey);
        // The rejoin takes the place of the failure toast.
        assertNotEquals(text(R.string.operation_failed), latestToast());
    }

    @Test
    public void wifiPasswordShorterThan8IsRefused() {
        openSettings(DashcamState.DVR);
        tapRow("Net.WIFI_AP");
        ModifyWifiActivity modify = Robolectric.buildActivity(
                ModifyWifiActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Five characters, under the 8 minimum: the screen stays open and the camera keeps
        // 12345678.
        modify.channelEdit.setText("short");
        modify.applyButton.performClick();
        idle();
        assertEquals(text(R.string.pwd_less_than_8), latestToast());
        assertFalse(modify.isFinishing());
        assertEquals("12345678", cam.getWifiKey());
    }

    /**
     * Builds one entry of the stored password list from a name and a password.
     */
    private static DevInfo saved(String name, String pwd) {
        DevInfo info = new DevInfo();
        info.setName(name);
        info.setPwd(pwd);
        return info;
    }
}
