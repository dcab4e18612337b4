/*
 * Runs the firmware, app-update and SSID-prefix jobs against a CloudStandIn server that is
 * stopped, garbles its replies, holds nothing newer, or serves files already on disk, then checks
 * what stays persisted. The helpers checkFirmware, checkApp and await and the constant FW_PACKAGE
 * come from CloudJobsTest. Each test prepares the server and local files, starts the jobs, and
 * idles the main looper once before asserting.
 */
package com.selnelor.cameralib.utils.okhttp;

import static com.selnelor.cameralib.utils.okhttp.CloudJobsTest.FW_PACKAGE;
import static com.selnelor.cameralib.utils.okhttp.CloudJobsTest.await;
import static com.selnelor.cameralib.utils.okhttp.CloudJobsTest.checkApp;
import static com.selnelor.cameralib.utils.okhttp.CloudJobsTest.checkFirmware;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.firmware.upgrade.UpgradeManager;
import app.wifi.WifiListManager;
import standin.CloudStandIn;
import storage.StoragePaths;

/**
 * What the cloud jobs do when the server is down, answers garbage, has nothing newer, or the file
 * is already cached; and the firmware rules (newer, or listed device codes only). Requests run on
 * the calling thread here, so "nothing happened" is known once the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobErrorsTest {
    /**
     * A saved record in the "package&code&ssid&path&desc" layout, with code 100 for SSID CarDV,
     * used to see whether a check overwrote or cleared it.
     */
    private static final String STORED = FW_PACKAGE + "&100&CarDV&http://old/A1_100.sw&old";

    private Context context;
    private CloudStandIn cloud;
    private String[] defaultHeads;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cloud = new CloudStandIn().start();
        // Points the jobs at the local server; cleared in tearDown so later tests don't inherit
        // it.
        System.setProperty("cloud.base.url", cloud.baseUrl());
        // RxJavaPlugins.reset in tearDown undoes this scheduler swap for other test classes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        UpgradeManager.instance = null;
        WifiListManager.instance = new WifiListManager();
        // Kept so tearDown can restore the prefix array, and so tests can assertSame that a failed
        // fetch left it in place.
        defaultHeads = SsidUtils.headList;
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("cloud.base.url");
        RxJavaPlugins.reset();
        SsidUtils.headList = defaultHeads;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so callbacks posted there have run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File firmwareFile(String name) {
        return new File(StoragePaths.getFirmwareDir(context) + name);
    }

    @Test
    public void serverDownIsAnErrorAndKeepsTheStoredFirmware() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtils.saveFirmwareInfo(context, STORED);
        // Stopping the server after saving the record makes both the firmware and the app check
        // fail to connect.
        cloud.stop();

        checkFirmware(context, 90, "V0.9");
        List<String> app = checkApp(activity);
        idle();

        assertEquals(STORED, CameraUtils.getUpgradeInfo(context));
        assertEquals("[error]", app.toString());
    }

    @Test
    public void garbledReplyLeavesTheSsidPrefixesAsTheyWere() throws Exception {
        cloud.setSsidPrefixes("RoadEye");
        cloud.setGarbledReplies(true);

        WifiListManager.instance.fetchVersion(context);
        idle();

        // assertSame, not assertEquals: the very array captured in setUp must remain, not merely
        // one with equal content.
        assertSame(defaultHeads, SsidUtils.headList);
        assertNull(CameraUtils.prefs(context).getString("wifi_head_list", null));
    }

    @Test
    public void nothingOnTheServerClearsTheFirmwareAndMeansLatest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtils.saveFirmwareInfo(context, STORED);

        // No firmware was added, so the server has nothing for FW_PACKAGE; the stored record is
        // expected to be cleared to an empty string.
        checkFirmware(context, 110, "V1.1");
        List<String> app = checkApp(activity);
        WifiListManager.instance.fetchVersion(context);
        idle();

        assertEquals("", CameraUtils.getUpgradeInfo(context));
        assertEquals("[latest]", app.toString());
        assertSame(defaultHeads, SsidUtils.headList);
    }

    @Test
    public void filesAlreadyCachedAreUsedNotFetchedAgain() throws Exception {
        // The server's bytes differ from the cached file of the same name written below, so the
        // final byte comparison shows which copy was kept.
        cloud.addFirmware(FW_PACKAGE, 120, "V1.2", "fixes", "A1_120.sw", "server image".getBytes("UTF-8"));
        File cachedFw = firmwareFile("A1_120.sw");
        cachedFw.getParentFile().mkdirs();
        Files.write(cachedFw.toPath(), "cached image".getBytes("UTF-8"));
        File list = cloud.setSsidPrefixes("RoadEye");
        // The cached list uses the file name the server gives its list, under the manager's list
        // folder, and holds a different prefix, CachedCam.
        File cachedList = new File(WifiListManager.instance.getWifiListDir(context) + list.getName());
        cachedList.getParentFile().mkdirs();
        Files.write(cachedList.toPath(), "CachedCam".getBytes("UTF-8"));

        checkFirmware(context, 110, "V1.1");
        WifiListManager.instance.fetchVersion(context);
        idle();

        // Code 120 is still recorded although the image was not fetched again, and recognition
        // follows the cached list, not the server's RoadEye.
        assertEquals("120&false", CameraUtils.getUpgradeState(context));
        assertArrayEquals("cached image".getBytes("UTF-8"), Files.readAllBytes(cachedFw.toPath()));
        assertTrue(SsidUtils.isDeviceSsid("CachedCam_1"));
        assertFalse(SsidUtils.isDeviceSsid("RoadEye_1"));
    }

    @Test
    public void firmwareIsFetchedOnlyWhenNewerOrForAListedDeviceCode() throws Exception {
        cloud.addFirmware(FW_PACKAGE, 120, "V1.2", "fixes", "A1_120.sw", new byte[64]);
        // Local code equal to the server's 120 is not newer, so no image is downloaded.
        checkFirmware(context, 120, "V1.2");
        idle();
        assertFalse(firmwareFile("A1_120.sw").exists());

        // The description carries a specifiedVerCode list, 100 and 101, naming the local codes
        // this image is offered to.
        cloud.addFirmware(FW_PACKAGE, 121, "V1.2.1", "specifiedVerCode=100,101endSpecifiedVerCode",
                "A1_121.sw", new byte[64]);
        // Local 110 is older than 121 but not in the list, so no upgrade state is saved.
        checkFirmware(context, 110, "V1.1");
        idle();
        assertTrue(TextUtils.isEmpty(CameraUtils.getUpgradeState(context)));

        // Local 101 is listed, so the image is fetched; await polls until both the file and the
        // state "121&false" appear.
        checkFirmware(context, 101, "V1.0.1");
        await(() -> firmwareFile("A1_121.sw").exists() && !TextUtils.isEmpty(CameraUtils.getUpgradeState(context)));
        assertEquals("121&false", CameraUtils.getUpgradeState(context));
    }
}
