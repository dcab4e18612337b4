/*
 * Drives DeviceScanActivity through WifiTestBase's network helpers. nearby sets the scan results,
 * and the screen lists the camera networks among them. Each row carries its own password field,
 * show toggle, clear button and connect button. row rebuilds a row from the adapter by matching
 * its displayed SSID. connect types into that row, taps connect and idles 300 ms, after which a
 * test answers the join with radioAnswers and waits for the next started activity. Tests check the
 * saved password list, the test-mode filter list, the progress and settings dialogs, and the
 * screen opened after a handshake.
 */
package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDeviceFilterManager;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.AppSettings;

/** The scan screen: nearby camera networks listed, one joined, handshaken, saved and previewed. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest extends WifiTestBase {

    /**
     * A second camera-style network, used to check the ordering and that a row's state stays with
     * its own SSID.
     */
    static final String OTHER_SSID = "fvDvr_C3D4";

    DeviceScanActivity scan;

    DeviceScanActivity openScan() {
        scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        onTop(scan);
        idle(0);
        return scan;
    }

    View row(String ssid) {
        for (int i = 0; i < scan.adapter.getCount(); i++) {
            // Each call builds a fresh row with no view to recycle, so what it shows comes from
            // the adapter's own state for that SSID.
            View row = scan.adapter.getView(i, null, scan.deviceGrid);
            if (ssid.equals(((TextView) row.findViewById(R.id.tvWifiName)).getText().toString())) {
                return row;
            }
        }
        // An unlisted SSID fails the test at once instead of returning null.
        throw new AssertionError(ssid + " not listed");
    }

    static EditText password(View row) {
        return row.findViewById(R.id.etPasswd);
    }

    /** Types the password into the camera's row and taps its connect button. */
    void connect(String ssid, String pwd) {
        View row = row(ssid);
        password(row).setText(pwd);
        row.findViewById(R.id.btnConnect).performClick();
        idle(300);
    }

    @Test
    public void cameraIsJoinedSavedWithItsPasswordAndPreviewed() throws Exception {
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60), network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -30),
                network(OTHER_SSID, "[WPA2-PSK-CCMP][ESS]", -40));
        openScan();
        // Three networks are in range but there are only two rows: HomeNet is left out, and
        // OTHER_SSID at -40 comes ahead of the camera at -60.
        assertEquals(2, scan.adapter.getCount());
        assertEquals(OTHER_SSID, ((android.net.wifi.ScanResult) scan.adapter.getItem(0)).SSID);

        View row = row(CAMERA_SSID);
        assertEquals(app.getString(R.string.defult_pwd), password(row).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password(row).getInputType());
        row.findViewById(R.id.ivPasswd).performClick();
        // The row is fetched again after each tap, because the toggle and the clear button change
        // state that a freshly built row shows.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password(row(CAMERA_SSID)).getInputType());
        row(CAMERA_SSID).findViewById(R.id.ivClear).performClick();
        assertEquals("", password(row(CAMERA_SSID)).getText().toString());

        connect(CAMERA_SSID, camera.getWifiKey());
        assertEquals(CAMERA_SSID, radioAnswers());
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);

        assertEquals(PreviewActivity.class.getName(), started(scan));
        assertTrue(scan.isFinishing());
        // The password is saved only after the handshake succeeds; failedHandshakeGivesUpWithATip
        // finds the list empty.
        assertEquals(camera.getWifiKey(), LocalDevicePwdManager.getInstance().getPassword(app, CAMERA_SSID));
        assertEquals("192.168.1.1", Utility.cameraDevice.deviceIp);
        assertEquals(PHONE_IP, Utility.cameraDevice.serialNumber);
    }

    @Test
    public void openCameraNetworkIsJoinedAndHandshakenToo() throws Exception {
        nearby(network(CAMERA_SSID, "[ESS]", -60));
        openScan();

        connect(CAMERA_SSID, camera.getWifiKey());
        // An open [ESS] network needs no password, so the enabled network is awaited before
        // radioAnswers answers it.
        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        idle(0);
        radioAnswers();
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);

        assertEquals(PreviewActivity.class.getName(), started(scan));
        assertEquals(1, LocalDevicePwdManager.getInstance().loadDevList(app).size());
    }

    @Test
    public void typedPasswordStaysOnItsRowWhenTheListIsResorted() {
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        openScan();
        // The grid hands its row views back to getView when the data change (recycling)
        View recycled = scan.adapter.getView(0, null, scan.deviceGrid);
        password(recycled).setText("typed-pass");
        recycled.findViewById(R.id.ivPasswd).performClick();
        // The view is handed back as convertView, as the grid would do, so the next getView can
        // reuse it.
        recycled = scan.adapter.getView(0, recycled, scan.deviceGrid);

        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60), network(OTHER_SSID, "[WPA2-PSK-CCMP][ESS]", -40));
        // 20000 ms of idle lets the screen take up the new scan, which moves OTHER_SSID to
        // position 0.
        idle(20000);
        assertEquals(OTHER_SSID, ((android.net.wifi.ScanResult) scan.adapter.getItem(0)).SSID);
        // Reusing the view that showed the camera's typed password, now for OTHER_SSID, must not
        // carry the text across.
        scan.adapter.getView(0, recycled, scan.deviceGrid);

        assertEquals("typed-pass", password(row(CAMERA_SSID)).getText().toString());
        assertEquals(app.getString(R.string.defult_pwd), password(row(OTHER_SSID)).getText().toString());
    }

    @Test
    public void passwordLengthIsCheckedBeforeJoining() {
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        openScan();

        // Lengths of 0, 7 and 33 characters are each refused with their own tip, before any
        // network is enabled or the progress dialog appears.
        connect(CAMERA_SSID, "");
        assertEquals(app.getString(R.string.pwd_is_not_empty), toast());
        connect(CAMERA_SSID, "1234567");
        assertEquals(app.getString(R.string.pwd_less_than_8), toast());
        connect(CAMERA_SSID, "123456789012345678901234567890123");
        assertEquals(app.getString(R.string.pwd_greater_than_32), toast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertNull(scan.progressDialog);
    }

    @Test
    public void wrongPasswordShowsATipAndATimeoutOffersTheSettings() throws Exception {
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        openScan();

        connect(CAMERA_SSID, "wrong-pass");
        radioAnswers();
        idle(0);
        assertEquals(app.getString(R.string.password_error_tips), toast());
        assertNull(scan.progressDialog);

        connect(CAMERA_SSID, camera.getWifiKey());
        // This time the radio is left unanswered; after 16000 ms the join times out and the
        // settings dialog is offered.
        idle(16000);
        assertNotNull(scan.activateDialog);
        assertNull(scan.progressDialog);
    }

    @Test
    public void failedHandshakeGivesUpWithATip() throws Exception {
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        camera.stop();
        openScan();

        connect(CAMERA_SSID, camera.getWifiKey());
        radioAnswers();
        await(() -> app.getString(R.string.connect_failed).equals(toast()));

        assertFalse(scan.handshaking);
        assertNull(scan.progressDialog);
        assertTrue(LocalDevicePwdManager.getInstance().loadDevList(app).isEmpty());
    }

    @Test
    public void testedCameraSortsLastInTestMode() {
        AppSettings.testMode = true;
        // In test mode a filtered SSID goes last, even at -40 against the camera's -60.
        LocalDeviceFilterManager.getInstance().addFilterDevice(OTHER_SSID, app);
        nearby(network(OTHER_SSID, "[WPA2-PSK-CCMP][ESS]", -40), network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        openScan();

        assertEquals(CAMERA_SSID, ((android.net.wifi.ScanResult) scan.adapter.getItem(0)).SSID);
        assertEquals(OTHER_SSID, ((android.net.wifi.ScanResult) scan.adapter.getItem(1)).SSID);
    }

    @Test
    public void testModePanelSavesItsSettingsAndAutoConnectsToTheTestScreen() throws Exception {
        AppSettings.testMode = true;
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -60));
        openScan();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.autoTestLayout).getVisibility());

        ((EditText) scan.findViewById(R.id.edTextRssi)).setText("50");
        scan.findViewById(R.id.btnSetRssi).performClick();
        assertEquals(50, (int) CameraUtils.getRssiThreshold(app));
        ((EditText) scan.findViewById(R.id.edTextRssi)).setText("");
        scan.findViewById(R.id.btnSetRssi).performClick();
        assertEquals(50, (int) CameraUtils.getRssiThreshold(app));
        ((EditText) scan.findViewById(R.id.edTextWifiName)).setText(CAMERA_SSID);
        scan.findViewById(R.id.btnSetWifiName).performClick();
        assertEquals(CAMERA_SSID, CameraUtils.getPref(app, "wifiname_for_auto_connect", ""));
        View panel = scan.findViewById(R.id.layoutAutoTest);
        int shown = panel.getVisibility();
        scan.findViewById(R.id.btnHideOrShow).performClick();
        // The hide/show button flips the panel's visibility either way.
        assertTrue(shown != panel.getVisibility());

        ((Switch) scan.findViewById(R.id.switchRssi)).setChecked(true);
        assertEquals(Boolean.TRUE, CameraUtils.getPref(app, "is_rssi_auto_connect", Boolean.FALSE));
        // With RSSI auto-connect on, the camera's row is built and time is advanced; the join
        // follows without a connect tap.
        row(CAMERA_SSID);
        idle(300);
        assertEquals(CAMERA_SSID, radioAnswers());
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);

        assertEquals(TestActivity.class.getName(), started(scan));
        // In test mode the scan screen stays open under TestActivity. The joined camera is added
        // to the filter list, which is what makes a tested camera sort last.
        assertFalse(scan.isFinishing());
        assertTrue(LocalDeviceFilterManager.getInstance().isFiltered(CAMERA_SSID, app));

        // tvdropout takes the camera off the filter list again and closes the scan screen.
        scan.findViewById(R.id.tvdropout).performClick();
        assertFalse(LocalDeviceFilterManager.getInstance().isFiltered(CAMERA_SSID, app));
        assertTrue(scan.isFinishing());
    }
}
