/*
 * Implements PlayerControl on LibVLC, rendering into a VLCVideoLayout. The constructor builds the
 * LibVLC instance and player and attaches VlcEventLogger. loadMedia starts playback at once. stop
 * releases both native objects, after which the null-guarded methods do nothing and the instance
 * cannot be reused.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public final class VlcPlayer implements PlayerControl {
    public MediaPlayer mediaPlayer = null;
    public VLCVideoLayout videoLayout;
    public Context context;

    /**
     * Playback progress as a whole percent from 0 to 100, written by VlcEventLogger and returned
     * by getCurrentPosition.
     */
    public int position=0;

    public LibVLC libVLC = null;

    public VlcPlayer(VLCVideoLayout videoLayout, Context context) {
        this.videoLayout = videoLayout;
        this.context=context;
        ArrayList<String> options = new ArrayList<>();
        // Created with an empty option list, so LibVLC runs with its defaults.
        libVLC = new LibVLC(this.context, options);

        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(new VlcEventLogger(this));
    }

    @Override
    public void stop() {
        Log.d("VideoPlayerOfVlcPlayer", "releasePlayer()");
        if (mediaPlayer == null) return;
        this.mediaPlayer.release();
        libVLC.release();
        mediaPlayer = null;
        // Nulling both fields makes later calls return early instead of touching released objects.
        libVLC = null;
    }

    @Override
    public void loadMedia(Context context, String url) {
        if (mediaPlayer == null) return;
        mediaPlayer.attachViews(videoLayout, null, true, false);
        mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);

        Media media = null;
        // Any URL with a scheme (http, https, rtsp) is parsed as a Uri. Anything else is opened
        // as a path.
        if (url.contains("://")) {
            Uri link = Uri.parse(url);
            media = new Media(libVLC, link);
        } else {
            media = new Media(libVLC, url);
        }
        mediaPlayer.setMedia(media);
        // The local Media is released right after it is handed to setMedia and is not used again
        // here.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public void initPlayer() {
    }

    @Override
    public void enableFramePreview() {
        Log.d("VideoPlayerOfVlcPlayer", "enableFramePreviewMode()");
    }

    @Override
    public void pause() {
        Log.d("VideoPlayerOfVlcPlayer", "pausePlayer()");
        if (mediaPlayer == null) return;
        this.mediaPlayer.pause();
    }

    @Override
    public void play() {
        Log.d("VideoPlayerOfVlcPlayer", "pausePlayer()");
        if (mediaPlayer == null) return;
        this.mediaPlayer.play();
    }

    @Override
    public int getCurrentPosition() {
        // Returns the percent kept by the event listener rather than milliseconds, e.g. 45 at 45%
        // through; it keeps its last value after stop.
        return position;
    }

    @Override
    public void setPlaySpeed2(float speed) {
        Log.d("VideoPlayerOfVlcPlayer", "setPlaySpeed() ".concat(String.valueOf(speed)));
    }

    @Override
    public boolean isPlaying() {
        Log.d("VideoPlayerOfVlcPlayer", "isPlaying()");
        if (mediaPlayer!=null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void seekToPosition(long ratio) {
        Log.d("VideoPlayerOfVlcPlayer", "seekToPosition() " + ratio);
        //按比例跳转
        if (mediaPlayer == null) return;
        // setPosition takes a fraction of the length from 0 to 1, so the percent from 0 to 100
        // is divided by 100.
        mediaPlayer.setPosition(ratio / 100f);
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            // getLength is a long in milliseconds; the cast fits it to the int the interface
            // returns.
            Log.d("VideoPlayerOfVlcPlayer", "getDuration() " + (int) mediaPlayer.getLength());
            return (int) mediaPlayer.getLength();
        }
        Log.d("VideoPlayerOfVlcPlayer", "getDuration()   0");
        return 0;
    }

}
