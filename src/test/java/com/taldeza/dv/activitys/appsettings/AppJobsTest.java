/*
 * Runs the app's own screens end to end under Robolectric, starting each job where a user would:
 * from the home screen's settings button, from a debug screen, or from a screen built directly.
 * Each test checks what lands in preferences, started intents, dialogs and the `cloud` server's
 * records. The base class sets up the servers and system properties before each test and clears
 * them after. Its helpers click preference rows and list-dialog lines, then idle the main looper
 * so queued work runs before the next assertion. Steps that wait on a network response use
 * `waitFor`, which polls in real time while idling the looper, rather than a single idle pass.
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
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.prirolix.mapoper.activity.OfflineMapActivityGoogle;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.aboutapp.AboutAppActivity;
import com.taldeza.dv.activitys.connecthelp.WebViewConnectHelp;
import com.taldeza.dv.activitys.debug.DebugPreferActivityOld;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.feedback.FeedbackActivity;
import com.taldeza.dv.activitys.feedback.FeedbackSubmitActivity;
import com.taldeza.dv.activitys.guide.GuideConnectActivity;
import com.taldeza.dv.activitys.splash.AgreenActivity;
import com.taldeza.dv.activitys.splash.SplashActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import logging.FileLogger;
import prefs.PreferenceUtil;

/** One test a job of the app's own screens, each driven from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AppJobsTest extends AppJobsTestBase {

    @Test
    public void appSettingsStoreEachChoiceWhereItIsReadBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The release registered here has version name 1.0.1 and a 2048-byte file; the red-dot
        // assertions below depend only on the home screen treating it as newer than the installed
        // client.
        cloud.addApp(app.getPackageName(), 2, "1.0.1", "desc=Fixes enddesc", "aigz.apk", new byte[2048]);
        DeviceManagerActivity home = openHome();
        // The home screen's upgrade check stores redbot_about_client as true once it sees that
        // release; `waitFor` lets the response arrive and its handler run before the settings
        // screen reads the flag.
        waitFor(() -> (Boolean) PreferenceUtil.getValue(app, "redbot_about_client", false));
        AppPreferActivity.AppPreferFragment settings = openAppSettings(home);

        // With the default map type these three rows are removed from the list, so findPreference
        // returns null for each; a later test shows offline_map_google appearing once map_type is
        // 3.
        assertNull(settings.findPreference("user_feedback"));
        assertNull(settings.findPreference("connected_help"));
        assertNull(settings.findPreference("offline_map_google"));
        assertTrue(settings.aboutAppPref.redDotVisible);

        clickRow(settings, "decode_model");
        pickInListDialog(1);
        assertEquals(1, CameraUtils.getDecodeModel(app));
        clickRow(settings, "gps_model_list");
        pickInListDialog(1);
        assertFalse(CameraUtils.isGpsModelEnabled(app));
        clickRow(settings, "gps_model_switch");
        clickRow(settings, "gps_model_switch");
        assertTrue(CameraUtils.isGpsModelEnabled(app));
        assertTrue((Boolean) PreferenceUtil.getValue(app, "has_Set_gps_model", false));
        clickRow(settings, "download_video");
        pickInListDialog(1);
        clickRow(settings, "preview_video");
        pickInListDialog(1);
        clickRow(settings, "sound_prompt");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Big", prefs.getString("download_video", "Small"));
        assertEquals("Big", prefs.getString("preview_video", "Small"));
        assertFalse(prefs.getBoolean("sound_prompt", true));
        // The next start reads the large download stream back
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Building the splash screen with setup runs its start-up path, which reads download_video
        // back and switches the camera device to the big stream.
        assertTrue(Utility.cameraDevice.isBigStream());

        // Opening About clears the red dot on its row and starts AboutAppActivity, checked by
        // class name through nextScreen.
        clickRow(settings, "about_app");
        assertFalse(settings.aboutAppPref.redDotVisible);
        assertEquals(AboutAppActivity.class.getName(), nextScreen(settings.getActivity()));
    }

    @Test
    public void aboutAppShowsVersionsAndThePrivacyDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // The about screen shows the values stored under local_dev_version and local_dev_package
        // as the firmware version and package, unchanged.
        CameraUtils.put(app, "local_dev_version", "V2.1");
        CameraUtils.put(app, "local_dev_package", "HZ_PKG");
        AppPreferActivity.AppPreferFragment settings = openAppSettings(openHome());
        clickRow(settings, "about_app");
        // The intent the settings screen started is replayed into a new AboutAppActivity, so the
        // screen gets the same extras it would get on a device.
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        idle();

        assertEquals("20261216", about.buildDateView.getText().toString());
        assertEquals("1.0.0", about.clientVersionView.getText().toString());
        assertEquals("V2.1", about.firmwareVersionView.getText().toString());
        assertEquals("HZ_PKG", about.firmwarePkgView.getText().toString());
        // The check-upgrade row is hidden on this screen; AppRulesTest drives its click listener
        // directly instead.
        assertEquals(View.GONE, about.checkUpgradeLayout.getVisibility());

        // The privacy row shows a dialog held in about.upgradeDialog; its user-agreement link
        // starts AgreenActivity with agreement extra 2, and the positive button closes the dialog
        // and records consent, which CameraUtils.isAgreed reads back.
        about.privacyAgreementLayout.performClick();
        idle();
        AlertDialog policy = (AlertDialog) about.upgradeDialog.getDialog();
        assertTrue(policy.isShowing());
        about.upgradeDialog.onUserAgreementClick.onClick(null);
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreenActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(2, agreement.getIntExtra("agreement", 0));
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(policy.isShowing());
        assertTrue(CameraUtils.isAgreed(app));
    }

    @Test
    public void offlineMapRowOpensTheScreenOfTheMapType() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferActivity.AppPreferFragment settings = openAppSettings(openHome());
        // With the default map type the row offline_map_gaud opens OfflineMapActivity; after
        // map_type is set to 3, a freshly opened settings screen drops that row and offers
        // offline_map_google instead.
        clickRow(settings, "offline_map_gaud");
        Intent amap = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), amap.getComponent().getClassName());
        Robolectric.buildActivity(OfflineMapActivity.class, amap).setup();

        CameraUtils.put(app, "map_type", 3);
        // The settings list is built when the screen opens, so a new home screen and a new
        // settings screen are needed for the changed map_type to show.
        settings = openAppSettings(openHome());
        assertNull(settings.findPreference("offline_map_gaud"));
        clickRow(settings, "offline_map_google");
        Intent google = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(OfflineMapActivityGoogle.class.getName(), google.getComponent().getClassName());
        OfflineMapActivityGoogle screen = Robolectric.buildActivity(OfflineMapActivityGoogle.class, google).setup().get();
        assertEquals(app.getString(R.string.offline_map_google_title), screen.getTitle().toString());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void webFeedbackPostsClientDataAndReturnsPickedFilesAsFileUris() {
        // The PostRecordingWebView shadow keeps the last postUrl call, which stock Robolectric
        // does not record, so the form body the feedback page posts can be read back.
        DebugPreferActivityOld debug = Robolectric.buildActivity(DebugPreferActivityOld.class).setup().get();
        debug.findViewById(R.id.btnUserFeedBack).performClick();
        Intent intent = shadowOf(debug).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        idle();

        assertTrue(feedback.webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID", PostRecordingWebView.lastPostUrl);
        String posted = new String(PostRecordingWebView.lastPostData);
        // The posted body is a form string that begins with clientInfo=<device model>&netType= and
        // ends with &os=<CameraUtils.getOsInfo>; both ends are checked and the network value
        // between them is left free.
        assertTrue(posted, posted.startsWith("clientInfo=" + android.os.Build.MODEL + "&netType="));
        assertTrue(posted, posted.endsWith("&os=" + CameraUtils.getOsInfo(feedback)));
        // A link tapped inside the page loads in the same WebView, so the shadow reports the
        // tapped address as the last loaded one.
        shadowOf(feedback.webView).getWebViewClient().shouldOverrideUrlLoading(feedback.webView, "https://support.example/post/1");
        assertEquals("https://support.example/post/1", shadowOf(feedback.webView).getLastLoadedUrl());

        // A one-element array lets the lambda store the Uri[] the page would receive; the chooser
        // is answered with result code -1 (RESULT_OK) and a file URI, which arrives as the first
        // element.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        Intent chooser = openFileChooser(feedback, callback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        shadowOf(feedback).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Uri.fromFile(image), picked[0][0]);
    }

    @Test
    public void feedbackSubmitUploadsTheLogAndPostsTheReport() throws Exception {
        FileLogger.log("app started");
        FeedbackSubmitActivity submit = Robolectric.buildActivity(FeedbackSubmitActivity.class).setup().get();
        ((EditText) submit.findViewById(R.id.feed_field_cotent)).setText("video stutters");
        ((EditText) submit.findViewById(R.id.emil_phone)).setText("a@b.example");
        submit.findViewById(R.id.btn_submit).performClick();
        // The upload and the post both complete before the screen finishes, so waiting on
        // isFinishing idles the looper until both are done and the success toast has been shown.
        waitFor(submit::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> report = cloud.reports().get(0);
        assertEquals("video stutters_a@b.example", report.get("problemDesc"));
        String key = SsidUtils.getFileName(submit.logPath);
        assertEquals(cloud.baseUrl() + "oss/" + key, report.get("log"));
        // The uploaded bytes contain the line logged at the start, which shows the current log
        // file was the one sent.
        assertTrue(new String(cloud.uploads().get(key)).contains("app started"));
    }

    @Test
    public void connectionGuideShowsTwoPagesFetchesTheSsidListAndLeadsToTheScan() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The guide fetches the SSID prefixes the cloud serves and saves them under
        // wifi_head_list; the wait checks that the saved list begins with the first prefix.
        cloud.setSsidPrefixes("GuideDvr", "fvDvr");
        GuideConnectActivity guide = Robolectric.buildActivity(GuideConnectActivity.class).setup().get();
        // Under the default English locale the guide has two pages, the second using the _en
        // drawable, and moving to page 2 shows tips2.
        assertEquals(2, guide.pageImages.size());
        assertEquals(R.drawable.connect_guide_2_en, (int) guide.pageImages.get(1));
        guide.convenientBanner.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, guide.tips2.getVisibility());
        waitFor(() -> ((String) CameraUtils.get(app, "wifi_head_list", "")).startsWith("GuideDvr"));

        guide.connectButton.performClick();
        assertEquals(DeviceScanActivity.class.getName(), nextScreen(guide));

        // The connection help screen loads the English asset page for this locale; AppRulesTest
        // checks the Chinese one.
        WebViewConnectHelp help = Robolectric.buildActivity(WebViewConnectHelp.class).setup().get();
        assertEquals(app.getString(R.string.connect_help), ((TextView) help.findViewById(R.id.title_content)).getText().toString());
        assertEquals("file:///android_asset/aigz_linkhelp_en.html", shadowOf((android.webkit.WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
