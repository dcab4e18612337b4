package com.taldeza.dv.activitys.album;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.selnelor.cameralib.bean.PathConnection;

import android.os.Environment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

import app.camera.DashcamTestBase;

/** The phone on the camera's Wi-Fi, the camera connected, then the album as its callers open it. */
public abstract class AlbumTestBase extends DashcamTestBase {

    protected ActivityController<AlbumActvity> controller;

    @Before
    public void mountPhoneStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One Application per process on the phone; utilcodex keeps the first test's otherwise
        Utils.init(RuntimeEnvironment.getApplication());
    }
    protected AlbumActvity album;

    /** Camera album (filebrowserType 2, as the preview and test screens open it) of a connected camera. */
    protected AlbumActvity openCameraAlbum(String protocol) {
        for (String[] c : CAMERAS) {
            if (c[2].equals(protocol)) {
                joinWifi(c[0]);
            }
        }
        connect(protocol);
        // Dual camera, as the home screen sets it from the saved device type
        device.getStreamProtocol().setCameraType(1);
        return open(2);
    }

    /** Opens the album with the given filebrowserType and waits for its first list. */
    protected AlbumActvity open(int type) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AlbumActvity.class).putExtra("filebrowserType", type);
        controller = Robolectric.buildActivity(AlbumActvity.class, intent).setup();
        album = controller.get();
        assertTrue(waitFor(() -> album.pathConnections != null));
        awaitList();
        return album;
    }

    /** The controller of the screen that follow took last. */
    protected ActivityController<? extends Activity> followed;

    /** Takes the screen the activity started for a result, as Android would start it. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
        followed = screen;
        return screen.get();
    }

    /** Hands a finished screen's result back to the album, as Android does. */
    protected void back(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(album).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list is loaded and the loading overlay is gone. */
    protected void awaitList() {
        assertTrue(waitFor(() -> !album.refreshing && album.progressBar.getVisibility() != View.VISIBLE));
    }

    /** Lays the file grid out on a 480x800 screen and returns the row at the adapter position. */
    protected View row(int position) {
        album.imageRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        album.imageRecyclerView.layout(0, 0, 480, 800);
        return album.imageRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Number of file rows (day titles left out). */
    protected int fileRows() {
        int n = 0;
        for (PathConnection c : album.pathConnections) {
            n += c.getViewType() == 0 ? 1 : 0;
        }
        return n;
    }

    protected static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper and lets worker threads answer until the condition holds (at most 20 s). */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitUpTo(20000, condition);
    }
}
