/*
 * Exercises the refusals and failure paths of the upgrade check and upload: nothing newer, no
 * network, garbled replies, a wrong saved password, a join noticed late, short or out-of-range
 * packages, a leftover cancel, a block the camera rejects, and an eeasytech upload cut off by the
 * camera going away. Outcomes are read from the latest toast, the screens' fields and what the
 * camera holds. uploadFromMain gives the common start for the upload tests.
 */
package com.taldeza.dv.activitys.aboutdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import aboutdevice.listener.UpgradeConfirmListener;
import standin.DashcamState;

/** The rules and error paths the about-device and upgrade jobs rest on. */
public class AboutDeviceRulesTest extends AboutDeviceTestBase {
    /**
     * The model written into hisiPackage headers, expected back as the screen's hardwareModel.
     */
    static final String HISI_MODEL = "Hi3556V200-CARRECORDER-IMX415";

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opened from the preview on the camera's Wi-Fi with the package at hand: the upload starts at once. */
    AboutDeviceActivity uploadFromMain(byte[] pkg) throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        storedPackage("hisi_1040.bin", pkg, 1040);
        joinWifi(BELBEFEN_SSID, false);
        AboutDeviceActivity about = open(true);
        // Returns once the progress dialog is closed, which happens whether the upload finished or
        // was refused.
        await(() -> !about.progressDialog.isShowing());
        return about;
    }

    @Test
    public void checkSaysNewestWhenNothingIsNewerOrThePhoneIsOnTheCamera() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        cloud.addFirmware(device.deviceAttr.getVersionPackageName(), 1033, "1.0.3.3 20240301", "same", "same.bin", new byte[10]);
        leaveWifi();
        AboutDeviceActivity about = open(false);
        about.checkUpgradeLayout.performClick();
        idle();
        // Waits for the request flag to drop, then expects the newest-version toast and no dialog.
        await(() -> !about.updateRequested);
        assertEquals(app.getString(R.string.new_dev_version), toast());
        assertNull(about.upgradeDialog);

        ShadowToast.reset();
        // Server stopped and phone on the camera's Wi-Fi: no request may go out, yet the toast is
        // the same.
        cloud.stop();
        joinWifi(BELBEFEN_SSID, false);
        about.checkUpgradeLayout.performClick();
        idle();
        assertFalse(about.updateRequested);
        assertEquals(app.getString(R.string.new_dev_version), toast());
    }

    @Test
    public void checkReportsNoNetworkAndServerErrors() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        leaveWifi();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check stops before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutDeviceActivity about = open(false);
        about.checkUpgradeLayout.performClick();
        idle();
        assertEquals(app.getString(R.string.not_networrk), toast());
        assertFalse(about.updateRequested);

        // A mobile connection lets the check go out; the garbled reply then surfaces as a toast
        // naming ApiException.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        cloud.setGarbledReplies(true);
        about.checkUpgradeLayout.performClick();
        idle();
        await(() -> !about.updateRequested);
        assertTrue(toast().contains("ApiException"));
        assertNull(about.upgradeDialog);
    }

    @Test
    public void wrongSavedPasswordStopsTheJoin() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        // A saved password that differs from the camera's key; answerJoin shows the join used it.
        LocalDevicePwdManager.getInstance().savePassword(BELBEFEN_SSID, "87654321", app);
        storedPackage("hisi_1040.bin", new byte[2048], 1040);
        leaveWifi();
        scanFinds(BELBEFEN_SSID);
        AboutDeviceActivity about = open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("87654321", answerJoin(BELBEFEN_SSID, true));
        // The rejected key ends in password_error, with the connecting flag and dialog cleared.
        assertEquals(app.getString(R.string.password_error), toast());
        assertFalse(about.connecting);
        assertNull(about.connectingDialog);
    }

    @Test
    public void joinNoticedOnlyByTheTimerSendsEeasytechToItsUploadScreen() throws Exception {
        connect(EEASYTECH_SSID, "192.168.169.1");
        File pkg = storedPackage("eeasy_200.bin", new byte[2048], 200);
        leaveWifi();
        scanFinds(EEASYTECH_SSID);
        AboutDeviceActivity about = open(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // With false the test expects the join to be noticed only by the timer, within the nine
        // seconds idled next.
        answerJoin(EEASYTECH_SSID, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(FirmwareUpgradeEeasytechActivity.class.getName(), next.getComponent().getClassName());
        // The eeasytech screen receives the stored package's path.
        assertEquals(pkg.getPath(), next.getStringExtra("localDevPath"));
        assertFalse(about.progressDialog.isShowing());
    }

    @Test
    public void packageHeaderGivesTheModelAndVersionTheCameraChecks() throws Exception {
        AboutDeviceActivity about = uploadFromMain(AboutDeviceJobsTest.hisiPackage(HISI_MODEL, "1.0.4.0 20240601", 1500));
        assertEquals(HISI_MODEL, about.hardwareModel);
        assertEquals("1.0.4.0.20240601", cam.state().firmwarePath);
        assertEquals(1500, cam.getFirmware().length);

        // A package too short for the header is refused before anything reaches the camera
        storedPackage("short.bin", new byte[100], 1040);
        open(true);
        await(() -> toast() != null);
        assertEquals(app.getString(R.string.check_pkt_name_failed), toast());
        // Still 1500 bytes from the earlier upload: the 100-byte package never reached the camera.
        assertEquals(1500, cam.getFirmware().length);
    }

    @Test
    public void resumeOffsetPastTheEndOfThePackageIsRefused() throws Exception {
        // The camera already holds 200000 bytes under this version path, more than the 70000-byte
        // package, so resuming from there is out of range.
        cam.state().firmwarePath = "1.0.4.0.20240601";
        cam.state().firmware = new byte[200000];

        uploadFromMain(AboutDeviceJobsTest.hisiPackage(HISI_MODEL, "1.0.4.0 20240601", 70000));
        await(() -> toast() != null);

        assertEquals(app.getString(R.string.check_pkt_name_failed), toast());
        // The camera's bytes are left as they were.
        assertEquals(200000, cam.getFirmware().length);
    }

    @Test
    public void cancelledUploadDoesNotStopTheNextOne() throws Exception {
        byte[] pkg = AboutDeviceJobsTest.hisiPackage(HISI_MODEL, "1.0.4.0 20240601", 70000);
        connect(BELBEFEN_SSID, "192.168.0.1");
        storedPackage("hisi_1040.bin", pkg, 1040);
        joinWifi(BELBEFEN_SSID, false);
        AboutDeviceActivity about = open(false);
        // The progress dialog's cancel, tapped during an earlier upload
        new UpgradeConfirmListener(about).onClick(about.progressDialog, DialogInterface.BUTTON_NEGATIVE);

        // The upgrade dialog's confirm, with the package at hand
        about.startUpgrade();
        // The only check: the full package still arrives despite the earlier cancel.
        await(() -> cam.getFirmware() != null && cam.getFirmware().length == pkg.length);
    }

    @Test
    public void refusedBlockEndsTheUploadAsFailed() throws Exception {
        // With no SD card the camera refuses the blocks.
        cam.setSdState(DashcamState.SD_NONE);

        AboutDeviceActivity about = uploadFromMain(AboutDeviceJobsTest.hisiPackage(HISI_MODEL, "1.0.4.0 20240601", 70000));
        await(() -> toast() != null);

        assertEquals(app.getString(R.string.upload_failed), toast());
        assertNull(about.messageDialog);
        // The last upgrade time stays 0 after a failed upload.
        assertEquals(0, CameraUtils.getLastUpgradeTime(app));
    }

    @Test
    public void eeasytechUploadCutOffCountsAsDoneOnlyWhenTheCameraLeftTheAir() throws Exception {
        connect(EEASYTECH_SSID, "192.168.169.1");
        File pkg = storedPackage("eeasy_200.bin", new byte[2048], 200);
        joinWifi(EEASYTECH_SSID, false);
        // Stopping the camera makes the upload fail, which the screen looks at again later.
        cam.stop();
        onTop(FirmwareUpgradeEeasytechActivity.class);
        Intent intent = new Intent(app, FirmwareUpgradeEeasytechActivity.class).putExtra("localDevPath", pkg.getPath());
        FirmwareUpgradeEeasytechActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeEeasytechActivity.class, intent).setup().get();
        // The failed upload is looked at again 30 s later; by then the rebooting camera's Wi-Fi is gone
        await(() -> upgrade.handler.hasMessages(30));
        leaveWifi();

        // 31 seconds pass the 30-second recheck, now made with the camera's Wi-Fi gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertTrue(upgrade.upgradeSucceeded);
        assertTrue(upgrade.msgView.getText().toString().startsWith(app.getString(R.string.upload_success)));
        assertTrue(upgrade.dialog.getDialog().isShowing());

        leaveWifi();
        // A fresh screen opened off the camera's Wi-Fi shows the not_my_dev message and disables
        // the upload button.
        FirmwareUpgradeEeasytechActivity offCamera = Robolectric.buildActivity(FirmwareUpgradeEeasytechActivity.class, intent).setup().get();
        assertTrue(offCamera.msgView.getText().toString().startsWith(app.getString(R.string.not_my_dev)));
        assertFalse(offCamera.uploadButton.isEnabled());
    }
}
