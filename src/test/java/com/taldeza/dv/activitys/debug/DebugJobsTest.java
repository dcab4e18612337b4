package com.taldeza.dv.activitys.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.aigz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import app.camera.DashcamTestBase;
import logging.FileLogger;
import settings.AppSettings;
import standin.CloudStandIn;
import standin.DashcamState;

/** The debug screens, the live view and voice activation, against the camera and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest extends DashcamTestBase {

    /**
     * Camera network name; it is also the prefix of the log zip name that the new debug screen
     * shares.
     */
    static final String SSID = "BelbeFen_A1B2";
    private CloudStandIn cloud;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        joinWifi(SSID);
        connect(DashcamState.BELBEFEN);
        CameraUtils.put(app, "local_dev_ssid", SSID);
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.clearProperty("cloud.base.url");
        // AppSettings.testMode is a static field and outlives the test; the old screen's auto-test
        // switch sets it.
        AppSettings.testMode = false;
    }

    @Test
    public void oldDebugScreenOpensFromTheNewOneAndStoresItsSwitches() {
        DbgPreferActivity fresh = Robolectric.buildActivity(DbgPreferActivity.class, new Intent(app, DbgPreferActivity.class)).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) fresh.getSupportFragmentManager().findFragmentById(android.R.id.content);
        prefs.findPreference("phone_model").performClick();
        Intent next = shadowOf(fresh).getNextStartedActivity();
        assertEquals(DebugPreferActivityOld.class.getName(), next.getComponent().getClassName());

        DebugPreferActivityOld old = Robolectric.buildActivity(DebugPreferActivityOld.class, next).setup().get();
        old.autoTestButton.performClick();
        assertEquals(2, CameraUtils.getAutoTest(app));
        assertTrue(AppSettings.testMode);
        old.autoTestButton.performClick();
        assertEquals(0, CameraUtils.getAutoTest(app));
        assertFalse(AppSettings.testMode);

        for (int i = 0; i < 11; i++) {
            old.logToggleButton.performClick();
        }
        assertEquals(View.VISIBLE, old.hideLayout.getVisibility());

        SeekBar live = old.liveSeekBar;
        live.setProgress(1200);
        // setProgress alone does not store the value, and Android calls onStopTrackingTouch only
        // for a real touch, so the test calls the listener directly to make the screen save 1200.
        shadowOf(live).getOnSeekBarChangeListener().onStopTrackingTouch(live);
        assertEquals(1200, CameraUtils.getLiveCache(app));

        old.findViewById(R.id.btnSpeechActivate).performClick();
        assertEquals(ActivateSpeechActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveViewPlaysTheCamerasFirstStream() {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class)).setup().get();
        // The stream URL arrives asynchronously, so it is polled up to the waitFor limit instead
        // of being read at once.
        assertTrue(waitFor(() -> live.rtspUrl != null));
        assertEquals("rtsp://192.168.0.1:554/livestream/1", live.rtspUrl);
        assertTrue(waitFor(() -> live.player.isPlaying()));
    }

    @Test
    public void voiceActivationRunsUpToTheLicenceServersRefusal() {
        cam.setSetting(DashcamState.BELBEFEN, "SPEECH", "1");
        cam.state().speechUrl = cloud.speechActivateUrl();
        ActivateSpeechActivity speech = Robolectric.buildActivity(ActivateSpeechActivity.class,
                new Intent(app, ActivateSpeechActivity.class)).setup().get();

        assertTrue(waitFor(() -> speech.stateText.getText().toString().contains("refused")));
        // Exactly one request is made: a refusal is not retried, and no activation id is kept.
        assertEquals(1, cloud.speechRequests().size());
        assertEquals(null, speech.activateId);
        assertTrue(speech.activateButton.isEnabled());
        // Nothing reached the camera: it still needs activation.
        assertEquals("1", cam.getSetting(DashcamState.BELBEFEN, "SPEECH"));
    }

    @Test
    public void logsArePrunedToTheSevenNewestAndSharedThroughTheFileProviderFromBothDebugScreens() throws Exception {
        FileLogger.init(app);
        File dir = new File(FileLogger.getLogDir());
        for (int i = 0; i < 10; i++) {
            // Nine files, old0.txt to old8.txt, plus log.txt as the tenth. Last-modified times
            // step by 1000 ms, so log.txt (i = 9) is newest and old0.txt is oldest.
            File log = new File(dir, i == 9 ? "log.txt" : "old" + i + ".txt");
            Files.write(log.toPath(), "a line".getBytes());
            log.setLastModified(1_700_000_000_000L + i * 1000L);
        }
        DebugPreferActivityOld old = Robolectric.buildActivity(DebugPreferActivityOld.class,
                new Intent(app, DebugPreferActivityOld.class)).setup().get();
        old.sendLogButton.performClick();
        assertEquals("log.txt", sharedName(shadowOf(old).getNextStartedActivity()));
        old.sendLogTestButton.performClick();
        // The zip's name is kept so the file can be found later beside, not inside, the log
        // directory.
        String zip = sharedName(shadowOf(old).getNextStartedActivity());
        // Ten files went in and seven are left, with log.txt among them.
        assertEquals(7, dir.list().length);
        assertTrue(new File(dir, "log.txt").exists());
        // Neither share showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The "send_log" type extra makes the new screen share its logs as soon as it opens, with
        // no tap.
        DbgPreferActivity fresh = Robolectric.buildActivity(DbgPreferActivity.class,
                new Intent(app, DbgPreferActivity.class).putExtra("type", "send_log")).setup().get();
        String sent = sharedName(shadowOf(fresh).getNextStartedActivity());
        assertTrue(sent.startsWith(SSID + "_") && sent.endsWith(".zip"));
        try (ZipFile z = new ZipFile(new File(new File(FileLogger.getLogDir()).getParent(), zip))) {
            assertTrue(z.getEntry("log.txt") != null);
        }
    }

    /** The shared file's name, once the chooser's ACTION_SEND carries a provider URI to a non-empty file. */
    private String sharedName(Intent chooser) {
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the file travels as
        // its EXTRA_STREAM URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // Querying the provider URI returns OpenableColumns: a positive SIZE proves the shared
        // file is not empty, and DISPLAY_NAME gives its file name.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    static void joinWifi(String ssid) {
        // Builds a joined connection (SSID, a BSSID, supplicant state COMPLETED) and installs it
        // on the shadowed WifiManager, so the app reads the phone as being on that network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    static boolean waitFor(BooleanSupplier condition) {
        // Hands the base class's waitUpTo a limit of 30000; VoiceActivationRulesTest shares this
        // helper.
        return waitUpTo(30000, condition);
    }
}
