/*
 * Renders the player's video on a TextureView and relays the texture's life cycle to registered
 * IRenderCallbacks, each event carrying a holder from getSurfaceHolder that binds a new Surface
 * over the current texture to a player. The listener keeps the current texture and its size so
 * addRenderCallback can replay created and changed to a late listener. Sizing goes through a
 * MeasureHelper as in the SurfaceView renderer, but rotation is done by rotating the view itself.
 */
package com.taldeza.dv.activitys.preview.view.ijk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Renders the video on a TextureView; a Surface over its texture is handed to the player. */
public class TextureRenderView extends TextureView implements ConnectCallback {
    private final MeasureHelper measureHelper = new MeasureHelper();
    /**
     * A concurrent map used as a set of callbacks, so the listener loops tolerate adds and removes
     * during delivery.
     */
    private final Map<IRenderCallback, Object> callbacks = new ConcurrentHashMap<>();
    private SurfaceTexture surfaceTexture;
    private int width;
    private int height;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
                surfaceTexture = texture;
                width = w;
                height = h;
                // A texture arrives with its size, so each callback hears created and then changed
                // at once.
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceCreated(getSurfaceHolder());
                    callback.onSurfaceChanged(getSurfaceHolder(), w, h);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
                surfaceTexture = texture;
                width = w;
                height = h;
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceChanged(getSurfaceHolder(), w, h);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Callbacks hear of destruction while surfaceTexture still holds the texture, then
                // it is cleared; returning true lets the TextureView release the texture.
                for (IRenderCallback callback : callbacks.keySet()) {
                    callback.onSurfaceDestroyed(getSurfaceHolder());
                }
                surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** The current texture, wrapped for a player; with no texture yet the player gets no surface. */
    public ISurfaceHolder getSurfaceHolder() {
        // The texture is captured now, so a holder made before destruction still wraps the old
        // texture; each bind makes a new Surface over it.
        final SurfaceTexture texture = surfaceTexture;
        return new ISurfaceHolder() {
            @Override
            public void bindToMediaPlayer(IMediaPlayer mp) {
                if (mp != null) {
                    mp.setSurface(texture == null ? null : new Surface(texture));
                }
            }

            @Override
            public ConnectCallback getRenderView() {
                return TextureRenderView.this;
            }
        };
    }

    @Override
    public View getView() {
        return this;
    }

    /** A texture takes any size at once, so the player need not wait. */
    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // No fixed buffer size is set here; only the measure changes.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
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

    @Override
    public void setVideoRotation(int degrees) {
        measureHelper.setVideoRotation(degrees);
        // setRotation turns the drawn view, while the helper swaps the measure specs for quarter
        // turns; unlike the other setters, no layout is requested.
        setRotation(degrees);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.measuredWidth, measureHelper.measuredHeight);
    }

    /** A callback added after the texture exists hears about it at once. */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        callbacks.put(callback, callback);
        // There is no sized flag as in the SurfaceView renderer: an available texture always has a
        // size, so changed is replayed together with created.
        if (surfaceTexture != null) {
            callback.onSurfaceCreated(getSurfaceHolder());
            callback.onSurfaceChanged(getSurfaceHolder(), width, height);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        callbacks.remove(callback);
    }
}
