/*
 * Each test starts DashcamStandIn with its proxy and CloudStandIn, points the cloud.base.url
 * system property at the cloud, then builds SplashActivity and drives or skips its consent dialog,
 * checking which screen it starts next. Several screens are drawn to PNG through saveScreen and
 * draw, which size the views by hand because nothing lays them out on a real screen.
 */
package com.taldeza.dv.activitys.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.aigz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import settings.AppSettings;
import standin.CloudStandIn;
import standin.DashcamStandIn;

/**
 * The program's start, as a phone runs it: the launcher screen with the dashcam and cloud
 * stand-ins running. It is also the README's start command, and saves what the screen shows as
 * PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private DashcamStandIn camera;
    private CloudStandIn cloud;

    @Before
    public void startStandIns() throws Exception {
        camera = new DashcamStandIn().start();
        camera.installProxy();
        cloud = new CloudStandIn().start();
        // The property holds the cloud's base URL for this test only; stopStandIns clears it so it
        // does not leak into later tests in the JVM.
        System.setProperty("cloud.base.url", cloud.baseUrl());
    }

    @After
    public void stopStandIns() {
        cloud.stop();
        camera.stop();
        System.clearProperty("cloud.base.url");
    }

    @Test
    public void firstLaunchAsksForConsentThenOpensTheHomeScreen() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work the splash has posted, which brings up the consent dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog consent = (AlertDialog) splash.policyDialog.getDialog();
        assertTrue(consent.isShowing());
        // The dialog's decor view is passed separately because it belongs to its own window, not
        // to the activity's.
        saveScreen(splash, consent.getWindow().getDecorView(), "start-consent.png");

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CameraUtils.isAgreed(splash));
        // Accepting marks consent as saved and sets Utility.isReady before the home screen starts.
        assertTrue(Utility.isReady);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
        DeviceManagerActivity home = Robolectric.buildActivity(DeviceManagerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty layout showing means no camera is saved yet on a first launch.
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        saveScreen(home, null, "start-home.png");
    }

    @Test
    public void laterLaunchGoesStraightToTheHomeScreen() {
        // With consent already saved, no policy dialog is created, and the splash moves on by a
        // delayed message.
        CameraUtils.setAgreed(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, splash.policyDialog);

        // Moves the clock 1.2 s, which must cover the splash's delay before it starts the home
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheAgreementPagesAndDecliningLeaves() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = (AlertDialog) splash.policyDialog.getDialog();
        View page = consent.getWindow().getDecorView();

        // findText searches the dialog's view tree, because the links are text views inside it and
        // not fields of the activity.
        findText(page, splash.getString(R.string.agreementContent1)).performClick();
        Intent userAgreement = shadowOf(splash).getNextStartedActivity();
        // The agreement extra picks the page: 2 here for the user agreement and 1 below for the
        // privacy policy; 0 would mean the extra is absent.
        assertEquals(2, userAgreement.getIntExtra("agreement", 0));
        AgreenActivity agreement = Robolectric.buildActivity(AgreenActivity.class, userAgreement).setup().get();
        assertEquals(splash.getString(R.string.agreementContent1), agreement.titleView.getText().toString());
        WebView web = agreement.findViewById(R.id.web_view);
        // The page is loaded from the app's assets in its English form for the test locale.
        assertEquals("file:///android_asset/aigz_UserAgreement_en.html", shadowOf(web).getLastLoadedUrl());

        findText(page, splash.getString(R.string.agreementContent3)).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(1, privacy.getIntExtra("agreement", 0));
        agreement = Robolectric.buildActivity(AgreenActivity.class, privacy).setup().get();
        web = agreement.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/aigz_privacy_policy_en.html", shadowOf(web).getLastLoadedUrl());
        agreement.findViewById(R.id.backLayout).performClick();
        // The back layout finishes the agreement page.
        assertTrue(agreement.isFinishing());
        // Back from the page, the consent resumes with its one dialog.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog instance is still showing, so resuming did not replace it with a second
        // one.
        assertTrue(consent.isShowing());

        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining finishes the splash without saving consent.
        assertTrue(splash.isFinishing());
        assertEquals(false, CameraUtils.isAgreed(splash));
    }

    @Test
    public void agreeingInScanModeOpensTheScanScreen() {
        // With auto test set to 1, accepting leads to the scan screen instead of the home screen.
        CameraUtils.setAutoTest(RuntimeEnvironment.getApplication(), 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) splash.policyDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        // testMode is a static flag, so it is cleared at the end so that later tests start without
        // it.
        AppSettings.testMode = false;
    }

    /**
     * Searches depth first, in child order, for a TextView whose whole text equals text, and
     * returns the first match or null when none is found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity, and a dialog window over it if one is given, as a 480x800 screen. */
    private static void saveScreen(Activity activity, View dialog, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 480, 800);
        if (dialog != null) {
            // The dialog is measured 440 wide, so draw centres it over the activity with a 20 px
            // margin on each side.
            draw(dialog, canvas, 440, 800);
        }
        // The path is relative to the working directory, and mkdirs creates target when it is
        // missing.
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void draw(View view, Canvas canvas, int width, int height) {
        // The width is exact and the height is at most 800, so a dialog takes only the height its
        // content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        // Centres the view horizontally; vertically only views narrower than 480 are centred, so a
        // 440x300 dialog moves by (20, 250) while the activity stays at (0, 0).
        canvas.translate((480 - view.getMeasuredWidth()) / 2f, (800 - view.getMeasuredHeight()) / 2f * (width == 480 ? 0 : 1));
        view.draw(canvas);
        canvas.restore();
    }
}
