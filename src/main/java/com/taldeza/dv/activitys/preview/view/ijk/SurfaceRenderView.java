/*
 * Renders the player's video on a SurfaceView and relays the surface's life cycle to registered
 * IRenderCallbacks, each event wrapped in a fresh Holder that binds the SurfaceHolder to a player.
 * The SurfaceHolder.Callback keeps the current holder, whether it has been sized, and its size, so
 * that addRenderCallback can replay created and changed to a late listener. Video size, sample
 * ratio, rotation and aspect mode go to a MeasureHelper, and each change requests a layout so
 * onMeasure sizes the view again.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Renders the video on a SurfaceView; its surface is handed to the player with setDisplay. */
public class SurfaceRenderView extends SurfaceView implements ConnectCallback {
    private final MeasureHelper measureHelper = new MeasureHelper();
    /**
     * A concurrent map used as a set of callbacks, so adding or removing one during a delivery
     * loop does not throw.
     */
    private final Map<IRenderCallback, Object> callbacks = new ConcurrentHashMap<>();
    private SurfaceHolder surfaceHolder;
    private boolean sized;
    private int width;
    private int height;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                // A new surface has not reported its size yet; surfaceChanged sets sized.
                sized = false;
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceCreated(new Holder(holder));
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                surfaceHolder = holder;
                sized = true;
                width = w;
                height = h;
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceChanged(new Holder(holder), w, h);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared before the callbacks run, so a callback added from now on is not
                // replayed the dying surface.
                surfaceHolder = null;
                sized = false;
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceDestroyed(new Holder(holder));
                }
            }
        });
    }

    private final class Holder implements ISurfaceHolder {
        private final SurfaceHolder holder;

        Holder(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setDisplay(holder);
            }
        }

        @Override
        public ConnectCallback getRenderView() {
            return SurfaceRenderView.this;
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /** A SurfaceView's surface changes size only after layout, so the player waits for it. */
    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored, keeping the last good size.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            // setFixedSize makes the surface buffer the video's pixel size; the view's on-screen
            // size still comes from onMeasure.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        if (sarNum > 0 && sarDen > 0) {
            measureHelper.setVideoSampleAspectRatio(sarNum, sarDen);
            requestLayout();
        }
    }

    /** A SurfaceView cannot be rotated; the rotation only swaps the measured sides. */
    @Override
    public void setVideoRotation(int degrees) {
        measureHelper.setVideoRotation(degrees);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper's result is applied unchanged, with no further clamping to the specs.
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.measuredWidth, measureHelper.measuredHeight);
    }

    /** A callback added after the surface exists hears about it at once. */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        callbacks.put(callback, callback);
        if (surfaceHolder != null) {
            callback.onSurfaceCreated(new Holder(surfaceHolder));
            // Changed is replayed only once surfaceChanged has reported a size, and with that
            // size.
            if (sized) {
                callback.onSurfaceChanged(new Holder(surfaceHolder), width, height);
            }
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }
}
