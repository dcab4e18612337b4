package com.taldeza.dv.activitys.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.feedback.FeedbackActivity;
import com.taldeza.dv.aigz.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import logging.FileLogger;
import standin.CloudStandIn;
import helper.LoadingDialogHelper;
import standin.DashcamStandIn;
import upgrade.AppUpgradeManager;

/**
 * The app-side jobs start from the home screen (consent already given) with the dashcam and cloud
 * stand-ins running; helpers click preference rows and list dialogs as a finger would.
 */
public abstract class AppJobsTestBase {
    DashcamStandIn camera;
    CloudStandIn cloud;

    @Before
    public void startStandIns() throws Exception {
        camera = new DashcamStandIn().start();
        camera.installProxy();
        cloud = new CloudStandIn().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        System.setProperty("oss.access.key.id", "test-id");
        System.setProperty("oss.access.key.secret", "test-secret");
        ShadowEnvironment.addExternalDir("sdcard");
        CameraUtils.setAgreed(RuntimeEnvironment.getApplication(), true);
        FileLogger.init(RuntimeEnvironment.getApplication());
        // The upgrade and loading dialogs are cached for the life of the process; each test is a
        // new process.
        AppUpgradeManager.getInstance().upgradeDialog = null;
        LoadingDialogHelper.dialog = null;
    }

    @After
    public void stopStandIns() {
        cloud.stop();
        camera.stop();
        System.clearProperty("cloud.base.url");
        System.clearProperty("oss.access.key.id");
        System.clearProperty("oss.access.key.secret");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    static DeviceManagerActivity openHome() {
        DeviceManagerActivity home = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        idle();
        return home;
    }

    /** The home screen's settings button: the app settings screen as its caller starts it. */
    static AppPreferActivity.AppPreferFragment openAppSettings(DeviceManagerActivity home) {
        home.settingButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AppPreferActivity.class.getName(), intent.getComponent().getClassName());
        AppPreferActivity settings = Robolectric.buildActivity(AppPreferActivity.class, intent).setup().get();
        idle();
        return (AppPreferActivity.AppPreferFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row with this key in the settings list. */
    static void clickRow(AppPreferActivity.AppPreferFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Picks a line of the list dialog that a list row opened. */
    static void pickInListDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView items = dialog.findViewById(R.id.ListView01);
        items.performItemClick(null, position, position);
        idle();
    }

    /** A file input tapped on the feedback page: the picker the page's chrome client starts. */
    static Intent openFileChooser(FeedbackActivity feedback, ValueCallback<Uri[]> callback) {
        shadowOf(feedback.webView).getWebChromeClient().onShowFileChooser(feedback.webView, callback, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return shadowOf(feedback).getNextStartedActivityForResult().intent;
    }

    /** The screen the given one started last, by class name. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
