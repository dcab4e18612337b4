package com.taldeza.dv.activitys.preview.view.ijk;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A view the video is rendered on (SurfaceRenderView, TextureRenderView), sized to the video. */
public interface ConnectCallback {
    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degrees);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    /** The render view's surface, ready to hand to a player. */
    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp);

        ConnectCallback getRenderView();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder);

        void onSurfaceChanged(ISurfaceHolder holder, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
