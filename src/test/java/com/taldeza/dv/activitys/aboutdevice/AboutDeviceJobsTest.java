/*
 * Runs the about-device and firmware-upgrade flows through the real screens, using the camera,
 * cloud and Wi-Fi helpers of AboutDeviceTestBase. A typical test puts firmware on the cloud,
 * leaves the camera's Wi-Fi so the check can reach the server, opens AboutDeviceActivity, clicks
 * through its dialogs and polls with await until the camera, cam, holds the package. hisiPackage
 * builds packages whose header the upload reads; AboutDeviceRulesTest reuses it. Some tests start
 * from the home, eeasytech upgrade, OTA test or log screens instead.
 */
package com.taldeza.dv.activitys.aboutdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.DevOtaHttp;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.debug.DbgPreferActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import android.os.Environment;
import android.os.Looper;

import guard.ActivityGuard;
import logging.FileLogger;
import prefs.PreferenceUtil;
import storage.StoragePaths;

/** The about-device and firmware-upgrade jobs, one test each, from the screens the user opens. */
public class AboutDeviceJobsTest extends AboutDeviceTestBase {

    /** A HiSilicon package: model at characters 18-79 and version at 80-144 of the header. */
    static byte[] hisiPackage(String model, String version, int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Filler i*31 truncated to a byte, so the body is not all zeros; i=9 gives 279, stored
            // as 23.
            data[i] = (byte) (i * 31);
        }
        // The header is zero apart from the two strings, so each is padded with zeros up to the
        // next field.
        byte[] header = new byte[1024];
        byte[] m = model.getBytes(StandardCharsets.US_ASCII);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        // The model goes in at offset 18 and the version at 80; a model longer than 62 bytes would
        // run into the version field.
        System.arraycopy(m, 0, header, 18, m.length);
        System.arraycopy(v, 0, header, 80, v.length);
        // The header overwrites the first 1024 filler bytes, so length must be at least 1024 or
        // arraycopy throws.
        System.arraycopy(header, 0, data, 0, 1024);
        return data;
    }

    @Test
    public void aboutScreenShowsFirmwareModelAppVersionAndRedDot() {
        connect(BELBEFEN_SSID, "192.168.0.1");
        // With the upgrade-checked flag set, the red dot is expected to be visible.
        PreferenceUtil.setUpgradeChecked(app, true);

        AboutDeviceActivity about = open(false);

        // Version and model are those of the camera set up by connect.
        assertEquals("1.0.3.3 20240301", about.firmwareVersionText.getText().toString());
        assertEquals("him.hi3556v200.carrecorder.dual.GPS", about.deviceModelText.getText().toString());
        assertEquals(ActivityGuard.getAppVersion(app),
                ((TextView) about.findViewById(R.id.textClientVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.redDot.getVisibility());
    }

    @Test
    public void checkAsksTheCloudSavesTheRecordAndOffersTheNewerFirmware() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        // The cloud entry is keyed by the camera's model string, with code 1040 above the camera's
        // 1033.
        cloud.addFirmware("him.hi3556v200.carrecorder.dual.GPS", 1040, "1.0.4.0 20240601", "faster start",
                "hisi_1040.bin", new byte[100]);
        // The check is only sent once the phone is off the camera's Wi-Fi.
        leaveWifi();
        AboutDeviceActivity about = open(false);

        about.checkUpgradeLayout.performClick();
        await(() -> about.upgradeDialog != null);

        // Record fields are model, code, SSID, download path and description; the SSID at index 2
        // is not checked.
        String[] record = CameraUtils.getUpgradeInfo(app).split("&");
        assertEquals("him.hi3556v200.carrecorder.dual.GPS", record[0]);
        assertEquals("1040", record[1]);
        assertTrue(record[3].endsWith("/hisi_1040.bin"));
        assertEquals("faster start", record[4]);
        assertTrue(about.upgradeDialog.getDialog().isShowing());
    }

    @Test
    public void hisiliconUpgradeDownloadsJoinsTheCameraAndUploadsInBlocks() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        // 150000 bytes with a valid header, so the header check passes and the upload runs over
        // several blocks.
        byte[] image = hisiPackage("Hi3556V200-CARRECORDER-IMX415", "1.0.4.0 20240601", 150000);
        cloud.addFirmware("him.hi3556v200.carrecorder.dual.GPS", 1040, "1.0.4.0 20240601", "faster start",
                "hisi_1040.bin", image);
        leaveWifi();
        AboutDeviceActivity about = open(false);
        about.checkUpgradeLayout.performClick();
        await(() -> about.upgradeDialog != null);

        // The scan must list the camera before confirming, so the rejoin after the download can
        // find it.
        scanFinds(BELBEFEN_SSID);
        ((AlertDialog) about.upgradeDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> about.connecting);
        // Advancing two seconds lets the delayed join attempt run; answerJoin then returns the key
        // the app joined with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(KEY, answerJoin(BELBEFEN_SSID, true));

        await(() -> cam.getFirmware() != null && cam.getFirmware().length == image.length
                && !about.progressDialog.isShowing());
        assertArrayEquals(image, cam.getFirmware());
        // The camera records the header's version with its space turned into a dot.
        assertEquals("1.0.4.0.20240601", cam.state().firmwarePath);
        // For this 150000-byte package the progress dialog ends at 3.
        assertEquals(3, about.progressDialog.getProgress());
        assertTrue(about.messageDialog.getDialog().isShowing());
        long started = CameraUtils.getLastUpgradeTime(app);
        // The last upgrade time is stored in seconds, so it is compared with
        // currentTimeMillis()/1000 and must be under 5 s old.
        assertTrue(System.currentTimeMillis() / 1000 - started < 5);
    }

    @Test
    public void failedFirmwareDownloadClosesItsProgressDialog() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        File served = cloud.addFirmware("him.hi3556v200.carrecorder.dual.GPS", 1040, "1.0.4.0 20240601", "faster start",
                "hisi_1040.bin", new byte[100]);
        leaveWifi();
        AboutDeviceActivity about = open(false);
        about.checkUpgradeLayout.performClick();
        await(() -> about.upgradeDialog != null);
        // The record stays, but the cloud now answers 404 for its path
        assertTrue(served.delete());

        ShadowToast.reset();
        ((AlertDialog) about.upgradeDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // The failure toast names the file that could not be fetched.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("hisi_1040.bin"));
        // No dialog opened after the progress dialog, and that one has been dismissed.
        assertSame(about.progressDialog, ShadowDialog.getLatestDialog());
        assertFalse(about.progressDialog.isShowing());
    }

    @Test
    public void eeasytechUpgradeScreenUploadsThePackageToTheCamera() throws Exception {
        connect(EEASYTECH_SSID, "192.168.169.1");
        byte[] image = "eeasytech firmware".getBytes(StandardCharsets.UTF_8);
        File pkg = storedPackage("eeasy_110.bin", image, 110);
        joinWifi(EEASYTECH_SSID, false);

        onTop(FirmwareUpgradeEeasytechActivity.class);
        // The package path reaches the eeasytech screen only through the localDevPath extra; the
        // upload starts on setup, with no click.
        Intent intent = new Intent(app, FirmwareUpgradeEeasytechActivity.class).putExtra("localDevPath", pkg.getPath());
        FirmwareUpgradeEeasytechActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeEeasytechActivity.class, intent).setup().get();
        await(() -> upgrade.dialog != null);

        assertArrayEquals(image, cam.getFirmware());
        assertTrue(upgrade.msgView.getText().toString().startsWith(getString(R.string.upload_success)));
        assertTrue(upgrade.dialog.getDialog().isShowing());
        // After a successful upload the button stays disabled.
        assertFalse(upgrade.uploadButton.isEnabled());
    }

    @Test
    public void otaTestScreenUploadsTheFileFromStorage() throws Exception {
        connect(EEASYTECH_SSID, "192.168.169.1");
        byte[] image = "ota test image".getBytes(StandardCharsets.UTF_8);
        // DevOtaHttp reads otafirmware.bin from the external storage root, so it is written before
        // the click.
        Files.write(new File(Environment.getExternalStorageDirectory(), "otafirmware.bin").toPath(), image);
        joinWifi(EEASYTECH_SSID, false);

        DevOtaHttp ota = Robolectric.buildActivity(DevOtaHttp.class).setup().get();
        ota.findViewById(R.id.upload).performClick();

        await(() -> cam.getFirmware() != null);
        assertArrayEquals(image, cam.getFirmware());
        // The camera records this fixed upload path, not the file's name.
        assertEquals("/upload/mnt/sdcard/", cam.state().firmwarePath);
    }

    @Test
    public void sendLogFetchesTheCameraLogsThenOpensTheLogScreen() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        // The row itself is shown only for GuoKe boards whose menu has a devlog entry; the stand-in is a HiSilicon board
        AboutDeviceActivity about = open(false);

        about.sendLogLayout.performClick();
        await(() -> shadowOf(about).peekNextStartedActivity() != null);

        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(DbgPreferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("send_log", next.getStringExtra("type"));
        // Logs land under DevLog and the device folder in FileLogger's log path, one file per
        // camera log.
        File dir = new File(FileLogger.getLogPath(), "DevLog/" + CameraUtils.getDeviceFolder(app));
        // Each fetched log starts with "device log" followed by its path on the camera.
        assertTrue(new String(Files.readAllBytes(new File(dir, "dev_sys.log").toPath())).startsWith("device log /sd/log/dev_sys.log"));
        assertTrue(new File(dir, "dev_rec.log").exists());
    }

    @Test
    public void speechActivationEntryOpensItsScreen() {
        connect(BELBEFEN_SSID, "192.168.0.1");
        AboutDeviceActivity about = open(false);

        about.speechActivateText.performClick();

        assertEquals(ActivateSpeechActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreenDownloadsTheFirmwareThatTheAboutScreenThenUploads() throws Exception {
        connect(BELBEFEN_SSID, "192.168.0.1");
        byte[] image = hisiPackage("Hi3556V200-CARRECORDER-IMX415", "1.0.4.0 20240601", 70000);
        cloud.addFirmware("him.hi3556v200.carrecorder.dual.GPS", 1040, "1.0.4.0 20240601", "faster start",
                "hisi_1040.sw", image);
        // Agreement is set before the home screen starts, which is expected to check and download
        // the firmware on its own.
        CameraUtils.setAgreed(app, true);
        leaveWifi();

        Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        File local = new File(StoragePaths.getFirmwareDir(app), "hisi_1040.sw");
        // The download counts as done once the file exists and the state reads "1040&false".
        await(() -> local.exists() && "1040&false".equals(CameraUtils.getUpgradeState(app)));

        joinWifi(BELBEFEN_SSID, false);
        // open(true) opens the about screen as from the preview; with the package already stored,
        // the upload starts without any click.
        AboutDeviceActivity about = open(true);
        assertTrue(about.upgradeAvailable);
        await(() -> cam.getFirmware() != null && cam.getFirmware().length == image.length);
        assertArrayEquals(image, cam.getFirmware());
    }

    String getString(int res) {
        // Shorthand for the application's string resources.
        return app.getString(res);
    }
}
