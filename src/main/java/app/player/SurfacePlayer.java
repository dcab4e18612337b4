/*
 * Wraps an Android MediaPlayer behind PlayerControl and shows its video on a SurfaceView.
 * initPlayer must run first: most methods skip work on a null player, but setPlaySpeed2 and the
 * surface callback use it directly. loadMedia then sets the source and prepares synchronously.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final  class SurfacePlayer implements PlayerControl {
    public final SurfaceView surfaceView;
    /**
     * Last holder stored by surfaceChanged; it is non-null only after a surface change, and a
     * later initPlayer reuses it.
     */
    public SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;

    public SurfacePlayer(SurfaceView view) {
        this.surfaceView=view;
    }
    @Override
    public final void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public final void loadMedia(Context context, String mediaUri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(mediaUri);
            }
            if (mediaPlayer != null) {
                mediaPlayer.prepare();
            }
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(new LoopPreparedListener(this));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void initPlayer() {
        mediaPlayer = new MediaPlayer();
        SurfaceHolder holder = surfaceView.getHolder();
        // Attaches a new player to a surface remembered from an earlier init; on the first call
        // the display is set later by surfaceChanged.
        if (surfaceHolder!=null) {
            MediaPlayer mp = mediaPlayer;
            mp.setDisplay(surfaceHolder);
        }
        holder.addCallback(new SurfaceHolder.Callback(){
            @Override
            public final void surfaceChanged(SurfaceHolder changedHolder, int format, int width, int height) {
                MediaPlayer mp = mediaPlayer;
                // Uses the holder captured from the view, not the callback argument; each
                // initPlayer call registers another callback.
                mp.setDisplay(holder);
                surfaceHolder=holder;
            }

            @Override
            public final void surfaceCreated(SurfaceHolder createdHolder) {

            }

            @Override
            public final void surfaceDestroyed(SurfaceHolder destroyedHolder) {

            }

        });
    }

    @Override
    public final void enableFramePreview() {

    }

    @Override
    public final void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public final void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public final int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public final void setPlaySpeed2(float speed) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            // Restarts or pauses after setting the speed so the player ends in the same playing
            // state it had before the call.
            mediaPlayer.start();
        } else {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            mediaPlayer.pause();
        }
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public final void seekToPosition(long ratio) {
        // API 26 and later seek to the nearest frame with SEEK_CLOSEST; older versions use the int
        // overload, so values beyond int range are truncated by the cast.
        if (Build.VERSION.SDK_INT >= 26) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(ratio, MediaPlayer.SEEK_CLOSEST);
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) ratio);
            }
        }
    }

    // 不经包装地重新抛出异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions escape
        // undeclared and unwrapped; the return type just lets callers write throw.
        throw (T) thrown;
    }

}
