/*
 * Drives PreviewActivity end to end against the camera that DashcamTestBase provides. Each test
 * calls open with a camera protocol, then polls with waitFor or awaitPlaying while the main looper
 * clock moves on, and checks both the camera's state through cam and the activity's fields.
 * Together the tests cover the live stream and its retries, the sync after connecting, taps that
 * leave the preview, camera and decode switches, events the camera pushes, and the exits that end
 * the camera session. Static settings that a test changes are put back by debugOff after each
 * test.
 */
package com.taldeza.dv.activitys.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.taldeza.dv.activitys.aboutdevice.AboutDeviceActivity;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.devsettings.DevicePreferActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.service.MessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import map.MapManager;

import settings.AppSettings;
import standin.DashcamState;
import standin.DashcamStandIn;
import storage.StoragePaths;

/** The preview's jobs, from the connected camera to what the user sees and taps. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest extends PreviewTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new instance for each test, so this captures the head list before any test
     * body runs, and debugOff can restore it after backKeyExitsAndSaysGoodbyeToTheCamera replaces
     * it.
     */
    private final String[] heads = SsidUtils.headList;

    /**
     * testMode and headList are static, so they outlive this test instance; without this reset, a
     * later test in the same JVM would inherit the debug tools or the one-entry head list.
     */
    @After
    public void debugOff() {
        AppSettings.testMode = false;
        SsidUtils.headList = heads;
    }

    @Test
    public void liveViewPlaysTheCameraStreamAndGivesUpAfterThreeErrors() {
        // open joins the Wi-Fi of the CAMERAS entry whose protocol matches, connects, sets the
        // camera type from the saved device_type (0 when unset), builds the activity and raises
        // its surface.
        open(DashcamState.BELBEFEN);
        // awaitPlaying returns false if no video width appears while waitFor advances the clock
        // 100 ms per round; otherwise it reports the video size to the surface callbacks and waits
        // for play.
        assertTrue(awaitPlaying());
        // This is the stream of the camera shown first; after switching to camId 1, the URL ends
        // in /livestream/2 (see switchCameraDecodeModeOrientationAndGpsDashboard).
        assertEquals("rtsp://192.168.0.1:554/livestream/1", preview.rtspUrl);

        // The camera goes away; a player restart fails and is retried until the fourth error
        unplugCamera();
        // The decode buttons change the saved decode mode (0 hard, 1 soft), and these clicks
        // restart the player while the camera is unplugged, so every attempt fails.
        preview.hardDecodeButton.performClick();
        preview.softDecodeButton.performClick();
        // waitFor polls for up to 20 s, which gives the retries time to run out before the
        // player_exception toast appears.
        assertTrue(waitFor(() -> app.getString(R.string.player_exception).equals(ShadowToast.getTextOfLatestToast()), 1000));
        // retryCount passes 3 only once the fourth error has been counted.
        assertTrue(preview.retryCount > 3);
        assertFalse(preview.videoView.isPlaying());
    }

    @Test
    public void syncLoopRegistersSetsTheClockShowsStorageStartsRecordingAndOffersFirmware() throws Exception {
        // A newer firmware for this camera was downloaded earlier (pkg&code&name&path&description)
        CameraUtils.saveFirmwareInfo(app, "him.hi3556v200.carrecorder.dual.GPS&1040&BelbeFen_A1B2&http://fw/update.bin&New night mode");
        // The file name matches the last segment of the saved download URL, and the file is
        // created in the firmware directory so that a downloaded copy is present.
        File firmware = new File(StoragePaths.getFirmwareDir(app), "update.bin");
        firmware.getParentFile().mkdirs();
        // createNewFile returns false when the file is already there, so the exists check lets a
        // file left by an earlier run pass.
        assertTrue(firmware.createNewFile() || firmware.exists());

        open(DashcamState.BELBEFEN);
        // Each round advances the handler's clock 500 ms, so the sync's delayed steps fire until
        // recording starts and the REC text shows.
        assertTrue(waitFor(() -> preview.recText.getVisibility() == View.VISIBLE, 500));
        assertTrue(cam.isRecording());
        assertTrue(preview.isRegistered);
        // A non-null lastTimeSet means the sync sent the phone's clock to the camera.
        assertNotNull(cam.state().lastTimeSet);
        // The camera's reported version is saved under local_dev_version; the empty default would
        // fail this match.
        assertEquals("1.0.3.3 20240301", CameraUtils.get(app, "local_dev_version", ""));
        assertEquals("12.2G/30.4G ", preview.storageText.getText().toString());

        // The upgrade dialog is created by the sync, so both its holder and its Dialog may still
        // be null for a while.
        assertTrue(waitFor(() -> preview.upgradeDialog != null && preview.upgradeDialog.getDialog() != null));
        AlertDialog dialog = (AlertDialog) preview.upgradeDialog.getDialog();
        assertTrue(dialog.isShowing());
        // A tap while the preview shows its connecting or waiting overlay (the dual camera's switch) is dropped
        assertTrue(waitFor(() -> !preview.isConnecting(false) && preview.loadingBar.getVisibility() != View.VISIBLE));
        // With the overlay gone, the positive button is handled: it opens AboutDeviceActivity and
        // stops recording before leaving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> next(AboutDeviceActivity.class) != null));
        assertFalse(cam.isRecording());
    }

    @Test
    public void photoBrowseAndSettingsStopRecordingFirst() {
        open(DashcamState.BELBEFEN);
        assertTrue(awaitPlaying());
        assertTrue(waitFor(() -> preview.recText.getVisibility() == View.VISIBLE, 500));
        // The count of camera 0's photos is taken before the tap, so the check below needs exactly
        // one new file.
        int photos = cam.files(0, "photo").size();

        preview.captureIcon.performClick();
        assertTrue(waitFor(() -> cam.files(0, "photo").size() == photos + 1));
        assertTrue(waitFor(() -> app.getString(R.string.saved).equals(preview.promptText.getText().toString())));

        // Lets delayed messages from the capture, up to 1 s of clock, fire before the browse tap.
        idleFor(1000);
        preview.browseIcon.performClick();
        Intent album = waitForNext(AlbumActvity.class);
        // The album is opened with filebrowserType 2; the default 0 would mean the extra was
        // missing.
        assertEquals(2, album.getIntExtra("filebrowserType", 0));
        // Recording has already been stopped by the time the album is started.
        assertFalse(cam.isRecording());

        // Moves the clock 10 s on, so messages still pending from the album start fire before the
        // settings tap.
        idleFor(10000);
        preview.settingsIcon.performClick();
        assertNotNull(waitForNext(DevicePreferActivity.class));
    }

    @Test
    public void browseDuringAnEmergencyRecordingKeepsRecordingAndStaysInThePreview() throws Exception {
        // The message service is started with startId 1 before the preview opens, and the test
        // then waits up to 10 s for a client on the camera's BELBEFEN_PORT before pushing any
        // event.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        open(DashcamState.BELBEFEN);
        assertTrue(awaitPlaying());
        assertTrue(waitFor(() -> preview.recText.getVisibility() == View.VISIBLE, 500));
        assertTrue(cam.awaitConnection(DashcamStandIn.BELBEFEN_PORT, 10000));

        cam.startEmergencyRecording();
        // The lock icon showing confirms that the emergency state reached the preview before
        // browse is tapped.
        assertTrue(waitFor(() -> preview.lockIcon.getVisibility() == View.VISIBLE));
        preview.browseIcon.performClick();
        // waitUpTo must stay false for the full 4 s: no album start may be queued during the
        // emergency recording.
        assertFalse(waitUpTo(4000, () -> next(AlbumActvity.class) != null));
        assertTrue(cam.isRecording());
    }

    @Test
    public void dualCameraAlbumListsTheRearCameraFilesAfterTheSync() {
        // No camera kind saved at home: the sync learns of the rear camera from the camera itself
        open(DashcamState.BELBEFEN);
        // No device_type is saved here, so open sets camera type 0, and only the sync can reveal
        // the second camera.
        assertTrue(awaitPlaying());
        // The camera toggle appears only once two cameras are known.
        assertTrue(waitFor(() -> preview.cameraToggleView.getVisibility() == View.VISIBLE, 500));
        preview.browseIcon.performClick();
        // waitForNext consumes the album start, and its intent is used to build the real
        // AlbumActvity.
        AlbumActvity album = Robolectric.buildActivity(AlbumActvity.class, waitForNext(AlbumActvity.class)).setup().get();
        // pathConnections stays null until the first listing arrives, and refreshing stays true
        // while it loads.
        assertTrue(waitFor(() -> album.pathConnections != null && !album.refreshing));
        album.afterButton.performClick();
        // After afterButton, at least two entries must load; the second entry's HTTP path is
        // expected to point into the rear camera's back_norm folder.
        assertTrue(waitFor(() -> !album.refreshing && album.pathConnections.size() > 1));
        assertTrue(album.pathConnections.get(1).getFileItem().getFileHttpPath().contains("/back_norm/"));
    }

    @Test
    public void switchCameraDecodeModeOrientationAndGpsDashboard() {
        CameraUtils.setGpsMode(app, true);
        // A saved device_type of 1 makes open set a two-camera type, so the toggle below has a
        // second camera to switch to.
        CameraUtils.put(app, "device_type", 1);
        open(DashcamState.BELBEFEN);
        assertTrue(awaitPlaying());
        preview.cameraToggleView.performClick();
        assertEquals(1, preview.camId);
        assertEquals("rtsp://192.168.0.1:554/livestream/2", preview.rtspUrl);

        preview.hardDecodeButton.performClick();
        // The decode mode is saved at once on each tap: 0 after the hard button, 1 after the soft
        // one.
        assertEquals(0, (int) CameraUtils.getDecodeMode(app));
        preview.softDecodeButton.performClick();
        assertEquals(1, (int) CameraUtils.getDecodeMode(app));

        preview.fullScreenIcon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());

        // The starting state is read first, so the toggle check holds either way; if shown is
        // true, the click saves false and the dashboard becomes GONE.
        boolean shown = preview.dashboard.getVisibility() == View.VISIBLE;
        preview.gpsToggleView.performClick();
        assertEquals(!shown, CameraUtils.isGpsViewShown(app));
        assertEquals(shown ? View.GONE : View.VISIBLE, preview.dashboard.getVisibility());
    }

    @Test
    public void cameraPushesRecordStateCardEventsAndGps() throws Exception {
        CameraUtils.setGpsMode(app, true);
        // The message service is started so the camera's pushed events have a path to the preview
        // once the connection below is made.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        open(DashcamState.BELBEFEN);
        assertTrue(cam.awaitConnection(DashcamStandIn.BELBEFEN_PORT, 10000));

        cam.setRecording(true);
        assertTrue(waitFor(() -> preview.recText.getVisibility() == View.VISIBLE));

        // 80 km/h, shown in mph outside Chinese locales
        cam.pushGps(22.5431, 114.0579, 80);
        // 80 km/h is about 49.7 mph (80 / 1.609), which the speedometer shows as 50 in this
        // non-Chinese test locale.
        assertTrue(waitFor(() -> "50 mph".equals(preview.mapView.speedometer.getText().toString())));
        // The pushed fix is also stored in MapManager's lastGps, and compared within 1e-4 degrees.
        assertEquals(22.5431, MapManager.getInstance().lastGps.getLatitude(), 1e-4);
        assertEquals(114.0579, MapManager.getInstance().lastGps.getLongitude(), 1e-4);

        // With the card removed, the preview shows the card-out prompt, disables capture and hides
        // the REC text.
        cam.setSdState(DashcamState.SD_NONE);
        assertTrue(waitFor(() -> app.getString(R.string.sd_prompt_out).equals(preview.promptText.getText().toString())));
        assertFalse(preview.captureIcon.isEnabled());
        assertTrue(preview.recText.getVisibility() != View.VISIBLE);
    }

    @Test
    public void leavingTheCameraWifiExitsAndSaysGoodbyeToTheCamera() {
        open(DashcamState.BELBEFEN);
        // Waits, stepping the clock 500 ms per round, until registration is done, so that leaving
        // the Wi-Fi happens in a registered session.
        assertTrue(waitFor(() -> preview.isRegistered, 500));
        // HomeNet is not a camera SSID, so when the state broadcast is handled, the preview sees
        // the phone on another network.
        joinWifi("HomeNet");
        Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The extra carries a connected Wi-Fi NetworkInfo, so the receiver treats the broadcast as
        // a connection change, not a drop.
        change.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        // Lets the broadcast's receiver and the messages it posts within 10 ms of clock run.
        idleFor(10);
        assertEquals(app.getString(R.string.connect_disconnect), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        // RESULT_CANCELED is the result the activity leaves with when it exits this way.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());

        controller.pause().stop().destroy();
        // The camera's client list empties only after the preview's goodbye has reached it.
        assertTrue(waitFor(() -> cam.state().clients.isEmpty()));
    }

    @Test
    public void backKeyExitsAndSaysGoodbyeToTheCamera() {
        // The stand-in's name head, as the saved head list would carry it
        SsidUtils.headList = new String[]{"CarDV"};
        // The head list now holds only the EEASYTECH camera's SSID head, so the check on the
        // camera's Wi-Fi name passes for this protocol.
        open(DashcamState.EEASYTECH);
        assertTrue(waitFor(() -> preview.isRegistered, 500));
        // Only ACTION_DOWN is sent; the preview acts on it without waiting for ACTION_UP.
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());

        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> cam.state().clients.isEmpty()));
        // After the goodbye, the camera is expected to end up recording again.
        assertTrue(waitFor(() -> cam.isRecording()));
    }

    @Test
    public void debugToolsOfflineMapAndHiddenEmrButton() {
        // The debug tools appear only in testMode; debugOff turns it off again.
        AppSettings.testMode = true;
        CameraUtils.setGpsMode(app, true);
        open(DashcamState.MSTART);
        // The emergency button is hidden in the preview opened for the MSTART camera.
        assertEquals(View.GONE, preview.emrButton.getVisibility());

        preview.sendCmdButton.performClick();
        // The command round trip is asynchronous, so the RTC answer is polled for up to 20 s.
        assertTrue(waitFor(() -> preview.rtcTestText.getText().toString().startsWith("RTC")));

        preview.mapView.getOfflineMap().performClick();
        idleFor(10);
        // The offline-map tap first shows a confirmation, and the activity starts only after its
        // positive button.
        AlertDialog dialog = (AlertDialog) preview.confirmDialog.getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // getNextStartedActivity also consumes the start, unlike peek in next.
        assertEquals(OfflineMapActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Peeks without consuming, and returns null both when nothing was started and when the next
     * start is of another class, so it can serve as a waitFor condition.
     */
    private Intent next(Class<?> type) {
        Intent next = shadowOf(preview).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
    }

    /**
     * The start is consumed only after it is found, so a later next or waitForNext sees the start
     * that follows it.
     */
    private Intent waitForNext(Class<?> type) {
        assertTrue(waitFor(() -> next(type) != null));
        return shadowOf(preview).getNextStartedActivity();
    }
}
