/*
 * Drives the firmware check, the SSID-prefix fetch and the app-update check the way their screens
 * start them, each against a CloudStandIn server on a local URL. Results are read from CameraUtils
 * preferences, SsidUtils and listener callbacks. The io scheduler is left in place here, so
 * results arrive from other threads and tests poll with await instead of idling once.
 * checkFirmware, checkApp and await are static so CloudJobErrorsTest reuses them.
 */
package com.selnelor.cameralib.utils.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.firmware.upgrade.UpgradeManager;
import app.firmware.upgrade.VersionCheckObserver;
import app.wifi.WifiListManager;
import standin.CloudStandIn;
import storage.StoragePaths;
import upgrade.AppUpgradeManager;
import upgrade.UpgradeListener;

/**
 * The cloud jobs, each called the way its screen calls it, against the cloud stand-in. (The slides
 * job, BannerSlidesObserver, is still excluded from the build.)
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * Package name firmware is filed under on the server and sent by checkFirmware.
     */
    static final String FW_PACKAGE = "dvr.model.a1";

    private Context context;
    private CloudStandIn cloud;
    private String[] defaultHeads;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cloud = new CloudStandIn().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        UpgradeManager.instance = null;
        // Cleared rather than replaced; the prefix test builds its own instance.
        WifiListManager.instance = null;
        // Saved so tearDown can restore the prefix array the prefix test replaces.
        defaultHeads = SsidUtils.headList;
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("cloud.base.url");
        SsidUtils.headList = defaultHeads;
    }

    /** DeviceManagerActivity's firmware check, as it subscribes it. */
    static void checkFirmware(Context context, int localCode, String localVersion) {
        // The UpgradeManager singleton is shared, and its deviceModel is set to FW_PACKAGE before
        // each request.
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.deviceModel = FW_PACKAGE;
        HashMap<String, Object> params = new HashMap<>();
        params.put("package", FW_PACKAGE);
        // VersionCheckObserver gets the local code and version to compare with the server's
        // answer; for example local 110 against a served 120 leads to a download.
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params), null, ActivityEvent.PAUSE)
                .subscribe(new VersionCheckObserver(manager, context, localCode, localVersion));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Ten-second deadline; each pass fails the test once it has passed, runs the main looper's
        // queued work so posted callbacks happen, then sleeps 20 ms to let background work
        // advance.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so work posted by the step that satisfied it
        // also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> checkApp(Activity activity) {
        // CopyOnWriteArrayList because callbacks may add to the list from another thread while
        // await reads it.
        final List<String> events = new CopyOnWriteArrayList<>();
        AppUpgradeManager.getInstance().checkUpgrade(activity, new UpgradeListener() {
            // onStart is not recorded, so the list holds only outcomes, such as "[new]" or
            // "[latest]".
            public void onStart() { }
            public void onNewVersion() { events.add("new"); }
            public void onLatestVersion() { events.add("latest"); }
            public void onError() { events.add("error"); }
            public void onCancel() { events.add("cancel"); }
        });
        return events;
    }

    @Test
    public void newerFirmwareIsDownloadedToTheFolderTheUpgradeScreenReads() throws Exception {
        byte[] image = "firmware image 1.2".getBytes("UTF-8");
        cloud.addFirmware(FW_PACKAGE, 120, "V1.2", "fixes", "A1_120.sw", image);

        checkFirmware(context, 110, "V1.1");
        // A non-empty upgrade state marks the download as finished.
        await(() -> !android.text.TextUtils.isEmpty(CameraUtils.getUpgradeState(context)));

        // AboutDeviceActivity: record "package&code&ssid&path&desc", package = firmware dir + file name.
        String[] record = CameraUtils.getUpgradeInfo(context).split("&");
        assertEquals(FW_PACKAGE, record[0]);
        assertEquals("120", record[1]);
        // The local file name is the last part of the record's path field, appended to the
        // firmware folder.
        File local = new File(StoragePaths.getFirmwareDir(context) + SsidUtils.getFileName(record[3]));
        assertArrayEquals(image, Files.readAllBytes(local.toPath()));
        assertEquals("120&false", CameraUtils.getUpgradeState(context));
    }

    @Test
    public void ssidPrefixListIsDownloadedAndUsedToRecogniseCameras() throws Exception {
        cloud.setSsidPrefixes("RoadEye", "CamPro_");
        assertFalse(SsidUtils.isDeviceSsid("RoadEye-77"));

        WifiListManager.instance = new WifiListManager();
        WifiListManager.instance.fetchVersion(context);
        await(() -> SsidUtils.isDeviceSsid("RoadEye-77"));

        assertTrue(SsidUtils.isDeviceSsid("CamPro_9"));
        // A name matching neither downloaded prefix is still refused.
        assertFalse(SsidUtils.isDeviceSsid("fvDvr_1"));
        // The prefixes are also persisted, joined by commas in their list order.
        assertEquals("RoadEye,CamPro_", CameraUtils.prefs(context).getString("wifi_head_list", null));
    }

    @Test
    public void appUpgradeIsFoundWhenNewerAndLatestOtherwise() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .setLongVersionCode(31);
        cloud.addApp(context.getPackageName(), 32, "3.2", "new map", "app-3.2.apk", new byte[2048]);

        List<String> first = checkApp(activity);
        await(() -> !first.isEmpty());
        assertEquals("[new]", first.toString());
        AppUpgradeManager.VersionInfo info = AppUpgradeManager.getInstance().versionInfo;
        assertEquals("3.2", info.versionName);
        assertEquals(2048, info.packageSize);
        assertTrue(info.path.endsWith("/app-3.2.apk"));

        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .setLongVersionCode(32);
        List<String> second = checkApp(activity);
        await(() -> !second.isEmpty());
        assertEquals("[latest]", second.toString());
    }
}
