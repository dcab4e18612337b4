/*
 * Runs the home screen's user jobs through WifiTestBase helpers: nearby networks, the phone's
 * current network, radio answers, idle time and toasts. openHome builds DeviceManagerActivity,
 * marks it as the top activity and drains the main looper. savedCamera stores a password for
 * CAMERA_SSID and puts that network in range. Tests then tap the screen's controls and check the
 * intents it starts, its toasts, stored preferences, saved networks, and the static
 * Utility.cameraDevice and ProtocolState. Virtual time is moved with idle, so join timeouts and
 * scan waits fire without real waiting.
 */
package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.view.View;

import com.prirolix.base.bean.DataBean;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.appsettings.AppPreferActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import protocol.ProtocolState;
import standin.CloudSlides;
import standin.DashcamState;

/** The home screen's jobs, as a user runs them with a saved camera nearby. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends WifiTestBase {

    /**
     * Set by openHome; row reads it.
     */
    DeviceManagerActivity home;

    DeviceManagerActivity openHome() {
        // setup() takes the activity through create, start and resume.
        home = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        onTop(home);
        idle(0);
        return home;
    }

    /** A saved camera with the given password, its network nearby (WPA2). */
    void savedCamera(String password) {
        LocalDevicePwdManager.getInstance().savePassword(CAMERA_SSID, password, app);
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -50));
    }

    View row(int position) {
        View row = home.deviceGrid.getChildAt(position);
        // A row that is not yet laid out in the grid is built straight from the adapter, with no
        // view to recycle.
        return row != null ? row : home.deviceAdapter.getView(position, null, home.deviceGrid);
    }

    @Test
    public void connectJoinsTheSavedCameraAndOpensThePreview() throws Exception {
        savedCamera(camera.getWifiKey());
        openHome();

        home.connectButton.performClick();
        // Advances 300 ms so the join started by the tap is under way before radioAnswers is
        // called.
        idle(300);
        assertEquals(CAMERA_SSID, radioAnswers());
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(PreviewActivity.class.getName(), started(home));
        assertEquals("192.168.1.1", Utility.cameraDevice.deviceIp);
        // serialNumber is expected to hold the phone's address, PHONE_IP, not a camera serial.
        assertEquals(PHONE_IP, Utility.cameraDevice.serialNumber);
        assertEquals(DashcamState.MSTART, ProtocolState.current);
    }

    @Test
    public void alreadyOnTheCameraSkipsTheJoinAndHandshakesAtOnce() throws Exception {
        savedCamera(camera.getWifiKey());
        onNetwork(CAMERA_SSID, PHONE_IP);
        openHome();

        home.connectButton.performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(PreviewActivity.class.getName(), started(home));
        // With the phone already on the camera's network, no network is enabled and the handshake
        // starts directly.
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void noSavedCameraShowsTheEmptyStateAndTheButtonsOpenTheirScreens() {
        openHome();
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertEquals(View.GONE, home.deviceListLayout.getVisibility());

        home.addBigButton.performClick();
        assertEquals(DeviceScanActivity.class.getName(), started(home));
        home.localPhoneButton.performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumActvity.class.getName(), album.getComponent().getClassName());
        // The album is asked for with filebrowserType 1; the default of 0 would show that the
        // extra is missing.
        assertEquals(1, album.getIntExtra("filebrowserType", 0));
        home.settingButton.performClick();
        assertEquals(AppPreferActivity.class.getName(), started(home));
    }

    @Test
    public void deleteFromTheDeviceMenuForgetsThatCameraAndItsNetwork() throws Exception {
        savedCamera(camera.getWifiKey());
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration.SSID holds the name in double quotes, as Android stores it.
        saved.SSID = "\"" + CAMERA_SSID + "\"";
        wifi.addNetwork(saved);
        onNetwork(CAMERA_SSID, PHONE_IP);
        openHome();
        assertEquals(View.VISIBLE, home.deviceListLayout.getVisibility());

        row(0).findViewById(R.id.device_more).performClick();
        assertTrue(home.menuPopup.isShowing());
        home.deleteButton.performClick();
        // Runs the work posted by the delete before the layouts are checked.
        idle(0);

        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        assertTrue(LocalDevicePwdManager.getInstance().loadDevList(app).isEmpty());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void twoBackPressesStopTheMessageServiceAndLeave() {
        openHome();
        home.onBackPressed();
        assertEquals(app.getString(R.string.press_again_quit), toast());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MessageService.class.getName(), stopped.getComponent().getClassName());
        // The exit broadcast is looked for among every broadcast the app has sent, not only the
        // last one.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.exit.service".equals(i.getAction())));
    }

    @Test
    public void wrongPasswordAndMissingCameraEndTheAttemptWithATip() throws Exception {
        savedCamera("wrongpass");
        openHome();
        home.connectButton.performClick();
        idle(300);
        // radioAnswers is called only to let the pending join complete; its result is not checked
        // here.
        radioAnswers();
        idle(0);
        assertEquals(app.getString(R.string.password_error_tips), toast());
        assertFalse(home.connecting);

        // Nothing is in range and the cached scanResult is cleared, so the next tap cannot reuse
        // the earlier scan. 6000 ms of idle lets the search end.
        nearby();
        home.scanResult = null;
        home.connectButton.performClick();
        idle(6000);
        assertEquals(app.getString(R.string.not_found_nearby), toast());
        assertFalse(home.connecting);
    }

    @Test
    public void joinTimeoutOffersTheSystemWifiSettings() throws Exception {
        savedCamera(camera.getWifiKey());
        openHome();
        home.connectButton.performClick();
        // The radio is never answered, and 16000 ms of idle lets the join time out.
        idle(16000);

        assertNotNull(home.settingsDialog);
        assertFalse(home.connecting);
    }

    @Test
    public void tapsAreRefusedRightAfterAFirmwareUpgradeOrAFactoryRestore() {
        savedCamera(camera.getWifiKey());
        openHome();
        // Times are stored in whole seconds since the epoch; here the upgrade started 10 s before
        // the tap.
        int now = (int) (System.currentTimeMillis() / 1000);
        CameraUtils.put(app, "dev_upgrade_start_time_1", now - 10);
        home.connectButton.performClick();
        assertEquals(app.getString(R.string.dev_upgrade_tips_content), toast());

        // Second tap: the upgrade start is 50 s back and the restore 5 s back. Neither refusal
        // enables any network.
        CameraUtils.put(app, "dev_upgrade_start_time_1", now - 50);
        CameraUtils.put(app, "dev_restore_time", now - 5);
        home.connectButton.performClick();
        assertEquals(app.getString(R.string.tips_restoreing), toast());
        assertFalse(home.connecting);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void failedHandshakeTriesTheOtherProtocolThenGivesUp() throws Exception {
        savedCamera(camera.getWifiKey());
        onNetwork(CAMERA_SSID, PHONE_IP);
        camera.stop();
        openHome();

        home.connectButton.performClick();
        await(() -> app.getString(R.string.connect_failed).equals(toast()));

        assertFalse(home.handshaking);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeLoadsItsSlidesAndChecksTheCameraFirmwareInTheCloud() throws Exception {
        savedCamera(camera.getWifiKey());
        CameraUtils.put(app, "local_dev_product", "x1");
        CameraUtils.put(app, "local_dev_ssid", CAMERA_SSID);
        CameraUtils.put(app, "local_dev_version", "V1.0");
        CameraUtils.put(app, "local_dev_version_code", 100);
        CameraUtils.put(app, "local_dev_package", "dvr.model.x1");
        // The cloud offers version code 120 against the stored 100, and the recorded upgrade state
        // starts with 120.
        cloud.addFirmware("dvr.model.x1", 120, "V1.2", "fixes", "X1_120.sw", new byte[]{1, 2, 3});
        cloud.setSlides("x1", Arrays.asList(new CloudSlides.Slide("Road trips", 1, "trip.jpg", new byte[]{1})));
        onNetwork(null, null);
        openHome();

        // Both cloud results arrive in the background, so each is awaited until its cached value
        // is non-empty.
        await(() -> !android.text.TextUtils.isEmpty(CameraUtils.getUpgradeState(app)));
        assertEquals("120&false", CameraUtils.getUpgradeState(app));
        await(() -> !android.text.TextUtils.isEmpty(CameraUtils.getSlidesCache(app)));
        assertEquals("Road trips", ((DataBean) home.bannerSlides.get(0)).title);
    }

    @Test
    public void homeWithoutACameraUpdatesTheSsidPrefixList() throws Exception {
        cloud.setSsidPrefixes("fvDvr", "BelbeFen", "HimDvr", "NewCam");
        openHome();

        // Once the cloud's NewCam prefix is in SsidUtils.headList, a NewCam_ name counts as a
        // camera network.
        await(() -> Arrays.asList(SsidUtils.headList).contains("NewCam"));
        assertTrue(SsidUtils.isDeviceSsid("NewCam_0001"));
    }
}
