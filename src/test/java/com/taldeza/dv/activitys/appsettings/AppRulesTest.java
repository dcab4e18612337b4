/*
 * Checks the rules and error paths behind the app's own screens. It covers how the About upgrade
 * check reads a cloud release, refuses without a usable network and clears its flags, and what
 * About shows with no camera connected. It also covers how feedback submission refuses empty text
 * and reacts to a stopped cloud, how a cancelled file pick is answered, and which guide and help
 * pages a locale or screen size selects. The upgrade cases go through the hidden upgrade row's
 * click listener and wait for AppUpgradeManager's cached dialog, which the base class resets
 * before each test.
 */
package com.taldeza.dv.activitys.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.aboutapp.AboutAppActivity;
import com.taldeza.dv.activitys.connecthelp.WebViewConnectHelp;
import com.taldeza.dv.activitys.feedback.FeedbackActivity;
import com.taldeza.dv.activitys.feedback.FeedbackSubmitActivity;
import com.taldeza.dv.activitys.guide.GuideConnectActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import logging.FileLogger;
import prefs.PreferenceUtil;
import upgrade.AppUpgradeManager;

/** The rules and error paths the jobs of the app's own screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest extends AppJobsTestBase {

    /**
     * The application context used by every preference, resource and system-service lookup in
     * these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static AboutAppActivity openAbout() {
        // Built without an intent, as when AboutAppActivity is started directly, then idled so its
        // start-up work has run.
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        idle();
        return about;
    }

    /** The upgrade row is hidden, but its listener is what drives AppUpgradeManager. */
    private static AlertDialog upgradeDialogAfterCheck(AboutAppActivity about) throws InterruptedException {
        about.checkUpgradeLayout.performClick();
        AppUpgradeManager manager = AppUpgradeManager.getInstance();
        // The dialog exists only after the check's response is handled, so the wait needs both the
        // manager's dialog holder and the Dialog inside it to be non-null.
        waitFor(() -> manager.upgradeDialog != null && manager.upgradeDialog.getDialog() != null);
        return (AlertDialog) manager.upgradeDialog.getDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the body text of an AlertDialog from the platform's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerAppOnTheCloudIsOfferedAndUpdateOpensItsDownload() throws Exception {
        // The 3 * 1024 * 1024 = 3145728-byte file is shown as "3M", and only the description
        // between "desc=" and " enddesc" is shown, without the end marker.
        cloud.addApp(app.getPackageName(), 2, "1.0.1", "desc=Fixes crash enddesc", "aigz.apk", new byte[3 * 1024 * 1024]);
        AboutAppActivity about = openAbout();
        AlertDialog dialog = upgradeDialogAfterCheck(about);
        String text = message(dialog);
        assertTrue(text, text.contains("1.0.1") && text.contains("3M") && text.contains("Fixes crash"));
        assertFalse(text, text.contains("enddesc"));

        // Tapping update starts an ACTION_VIEW intent whose data is an address under the cloud's
        // "files/" path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith(cloud.baseUrl() + "files/"));
    }

    @Test
    public void descriptionWithoutItsEndMarkerIsShownWhole() throws Exception {
        // Without " enddesc" the description is not cut, so the shown text keeps the "desc="
        // prefix too.
        cloud.addApp(app.getPackageName(), 2, "1.0.1", "desc=Fixes crash", "aigz.apk", new byte[1024]);
        String text = message(upgradeDialogAfterCheck(openAbout()));
        assertTrue(text, text.contains("desc=Fixes crash"));
    }

    @Test
    public void nothingNewerSaysSoAndClearsTheUpgradeFlags() throws Exception {
        // No release is registered on the cloud, so the check finds nothing newer, shows
        // the_latest_version toast and sets both flags back to false; the getValue defaults are
        // true, so a missing key would fail the assertions.
        PreferenceUtil.setCheckUpgradeRedDot(app, true);
        PreferenceUtil.setNewVersionFlag(app, true);
        AboutAppActivity about = openAbout();
        about.checkUpgradeLayout.performClick();
        waitFor(() -> app.getString(R.string.the_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse((Boolean) PreferenceUtil.getValue(app, "redbot_app_check_upgrade", true));
        assertFalse((Boolean) PreferenceUtil.getValue(app, "redbot_app_new_version", true));
    }

    @Test
    public void upgradeCheckNeedsANetworkThatIsNotTheCamera() {
        AboutAppActivity about = openAbout();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network makes the check stop with the not_networrk toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        about.checkUpgradeLayout.performClick();
        idle();
        assertEquals(app.getString(R.string.not_networrk), ShadowToast.getTextOfLatestToast());

        // The saved NetworkInfo is restored first, so in the second case only the Wi-Fi SSID
        // decides the outcome.
        shadowOf(cm).setActiveNetworkInfo(network);
        // With a network back but Wi-Fi on an SSID starting with fvDvr, the check refuses with
        // get_server_info_fail_check_network and never creates the upgrade dialog.
        WifiInfo camera = ShadowWifiInfo.newInstance();
        shadowOf(camera).setSSID("fvDvr_A1B2");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(camera);
        about.checkUpgradeLayout.performClick();
        idle();
        assertEquals(app.getString(R.string.get_server_info_fail_check_network), ShadowToast.getTextOfLatestToast());
        assertNull(AppUpgradeManager.getInstance().upgradeDialog);
    }

    @Test
    public void aboutWithoutACameraSaysNotConnected() {
        AboutAppActivity about = openAbout();
        // No camera is connected in this test, so both firmware fields show the btn_un_connect
        // text instead of a version.
        assertEquals(app.getString(R.string.btn_un_connect), about.firmwareVersionView.getText().toString());
        assertEquals(app.getString(R.string.btn_un_connect), about.firmwarePkgView.getText().toString());
    }

    private static FeedbackSubmitActivity submitFeedback(String text) {
        // Logs a line first so that a log file exists to upload, and leaves the contact field
        // empty.
        FileLogger.log("app started");
        FeedbackSubmitActivity submit = Robolectric.buildActivity(FeedbackSubmitActivity.class).setup().get();
        ((EditText) submit.findViewById(R.id.feed_field_cotent)).setText(text);
        submit.findViewById(R.id.btn_submit).performClick();
        return submit;
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingIsSent() throws Exception {
        // Empty text is refused with a toast, and the cloud records no report and no upload.
        submitFeedback("");
        waitFor(() -> "反馈内容不能为空哦".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloud.reports().isEmpty());
        assertTrue(cloud.uploads().isEmpty());
    }

    @Test
    public void feedbackWithTheCloudDownShowsFailureAndStays() throws Exception {
        // With the cloud stopped, submission fails with a toast and the screen does not finish, so
        // the typed text stays on screen.
        cloud.stop();
        FeedbackSubmitActivity submit = submitFeedback("video stutters");
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());
    }

    @Test
    public void cancelledFilePickIsAnsweredWithNull() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // picked starts as an empty array rather than null, so a null afterwards proves the
        // callback ran; result code 0 with no data is passed on as null.
        Uri[][] picked = {new Uri[0]};
        Intent chooser = openFileChooser(feedback, value -> picked[0] = value);
        shadowOf(feedback).receiveResult(chooser, 0, null);
        assertNull(picked[0]);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseGuideAndHelpUseTheChinesePages() {
        // The zh-rCN qualifier selects the guide drawables without a suffix and the _cn help page.
        GuideConnectActivity guide = Robolectric.buildActivity(GuideConnectActivity.class).setup().get();
        assertEquals(R.drawable.connect_guide_1, (int) guide.pageImages.get(0));
        assertEquals(R.drawable.connect_guide_2, (int) guide.pageImages.get(1));
        WebViewConnectHelp help = Robolectric.buildActivity(WebViewConnectHelp.class).setup().get();
        assertEquals("file:///android_asset/aigz_linkhelp_cn.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletGuideUsesTheTabletPages() {
        // The xlarge qualifier selects the _pad drawables for both guide pages.
        GuideConnectActivity guide = Robolectric.buildActivity(GuideConnectActivity.class).setup().get();
        assertEquals(R.drawable.connect_guide_1_pad, (int) guide.pageImages.get(0));
        assertEquals(R.drawable.connect_guide_2_pad, (int) guide.pageImages.get(1));
    }
}
