package com.taldeza.dv.activitys.backplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnelor.cameralib.utils.CameraUtils;
import com.taldeza.dv.activitys.album.AlbumTestBase;
import com.taldeza.dv.activitys.preview.view.ijk.IjkVideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;

import standin.DashcamState;

/** The players as the camera album opens them: a tapped video or photo of a connected camera. */
public abstract class PlaybackTestBase extends AlbumTestBase {

    /** Opens the camera album (GPS mode on) and taps the video row at the adapter position. */
    protected BackPlayIjkActivity openIjk(int position) {
        CameraUtils.setGpsMode(RuntimeEnvironment.getApplication(), true);
        openCameraAlbum(DashcamState.BELBEFEN);
        row(position).performClick();
        assertTrue(waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));
        return follow(album, BackPlayIjkActivity.class);
    }

    /** The window's surface comes up, as the phone reports it once the screen is shown. */
    protected static void showSurface(IjkVideoView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The surface of the view's present render comes up (stopping playback gives the view a new render),
     * then this waits for the clip to open, answers the view's setFixedSize as the phone does, waits for play, then lets
     * a second of it pass (the player's once-a-second check hides the connecting spinner).
     */
    protected static boolean awaitPlaying(IjkVideoView view) {
        showSurface(view);
        if (!waitFor(() -> view.getmVideoWidth() > 0)) {
            return false;
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getmVideoWidth(), view.getmVideoHeight());
        }
        if (!waitFor(view::isPlaying)) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(IjkVideoView view) {
        return shadowOf((SurfaceView) view.renderView.getView()).getFakeSurfaceHolder();
    }
}
