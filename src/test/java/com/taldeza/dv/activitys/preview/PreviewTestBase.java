package com.taldeza.dv.activitys.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnelor.cameralib.utils.CameraUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.camera.DashcamTestBase;

/** The phone on the camera's Wi-Fi, the camera connected, then the preview as DeviceManagerActivity opens it. */
public abstract class PreviewTestBase extends DashcamTestBase {

    protected ActivityController<PreviewActivity> controller;
    protected PreviewActivity preview;

    /** Joins the camera's Wi-Fi (SSID as the protocol's camera names it), connects, and opens the preview. */
    protected PreviewActivity open(String protocol) {
        for (String[] c : CAMERAS) {
            if (c[2].equals(protocol)) {
                joinWifi(c[0]);
            }
        }
        connect(protocol);
        Context app = RuntimeEnvironment.getApplication();
        // As the home screen does with the saved camera kind (1: two cameras)
        device.getStreamProtocol().setCameraType((Integer) CameraUtils.get(app, "device_type", 0));
        // The task's top activity, as the phone reports it while the preview is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, PreviewActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)).setup();
        preview = controller.get();
        showSurface();
        return preview;
    }

    /** Leaves the preview as the user does, and lets its goodbye to the camera finish before the camera stops. */
    @After
    public void closePreview() {
        if (controller != null && !preview.isDestroyed()) {
            controller.pause().stop().destroy();
            waitFor(() -> cam.state().clients.isEmpty());
        }
    }

    /** The window's surface comes up, as the phone reports it once the screen is shown. */
    protected void showSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Waits for the stream to open, answers the view's setFixedSize as the phone does, then waits for play. */
    protected boolean awaitPlaying() {
        if (!waitFor(() -> preview.videoView.getmVideoWidth() > 0, 100)) {
            return false;
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.videoView.getmVideoWidth(),
                    preview.videoView.getmVideoHeight());
        }
        return waitFor(() -> preview.videoView.isPlaying());
    }

    private ShadowSurfaceView.FakeSurfaceHolder surfaceHolder() {
        return shadowOf((SurfaceView) preview.videoView.renderView.getView()).getFakeSurfaceHolder();
    }

    protected static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setRssi(-55);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper and lets worker threads answer until the condition holds (at most 20 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitUpTo(20000, condition);
    }

    /** As waitFor, moving the handler's clock on by stepMs each round (for its delayed retries). */
    protected static boolean waitFor(BooleanSupplier condition, long stepMs) {
        return waitFor(() -> {
            idleFor(stepMs);
            return condition.getAsBoolean();
        });
    }

    /** Lets the handler's delayed messages up to ms fire. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
