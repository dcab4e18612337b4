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

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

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
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog consent = (AlertDialog) splash.policyDialog.getDialog();
        assertTrue(consent.isShowing());
        saveScreen(splash, consent.getWindow().getDecorView(), "start-consent.png");

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CameraUtils.isAgreed(splash));
        assertTrue(Utility.isReady);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
        DeviceManagerActivity home = Robolectric.buildActivity(DeviceManagerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.emptyLayout.getVisibility());
        saveScreen(home, null, "start-home.png");
    }

    @Test
    public void laterLaunchGoesStraightToTheHomeScreen() {
        CameraUtils.setAgreed(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, splash.policyDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DeviceManagerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Draws the activity, and a dialog window over it if one is given, as a 480x800 screen. */
    private static void saveScreen(Activity activity, View dialog, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 480, 800);
        if (dialog != null) {
            draw(dialog, canvas, 440, 800);
        }
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        canvas.translate((480 - view.getMeasuredWidth()) / 2f, (800 - view.getMeasuredHeight()) / 2f * (width == 480 ? 0 : 1));
        view.draw(canvas);
        canvas.restore();
    }
}
