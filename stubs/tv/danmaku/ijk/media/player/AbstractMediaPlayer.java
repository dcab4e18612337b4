// Stand-in for ijkplayer's AbstractMediaPlayer (not served): the plain player behind IjkMediaPlayer,
// AndroidMediaPlayer and IjkExoMediaPlayer. No decoder or renderer: it opens the source, reads what the
// container tells, keeps playback time against the clock and calls the listeners on the main looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkStandIn";
    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int STOPPED = 7;
    private static final int ERROR = 8;
    private static final int END = 9;
    // Frame size reported when the source does not tell it (live streams, non-MP4 files).
    private static final int NOMINAL_WIDTH = 1280;
    private static final int NOMINAL_HEIGHT = 720;

    /**
     * Callbacks always run on the main looper in this stub, whereas ijkplayer posts them to the
     * looper of the thread that created the player and uses the main looper only when that thread
     * has none.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnd();
        }
    };
    private int state = IDLE;
    // Bumped by stop/reset/release so that late results of an earlier prepare are dropped.
    private int session;
    private String location;
    private Map<String, String> headers;
    private IMediaDataSource dataSource;
    private MediaProbe probe;
    private int videoWidth;
    private int videoHeight;
    private long positionMs;
    private long anchorUptime;
    private float speed = 1f;
    private boolean looping;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnErrorListener errorListener;

    protected void setSource(String path, Map<String, String> headers) {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        this.location = path;
        this.headers = headers;
        state = INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // Only the file scheme is turned into a path; a content URI is handed on as plain text,
        // unlike ijkplayer, which opens content URIs through the ContentResolver as a file
        // descriptor.
        setSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(), headers);
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        this.dataSource = dataSource;
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int mySession = session;
        final String loc = location;
        final Map<String, String> hdr = headers;
        final IMediaDataSource source = dataSource;
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaProbe result = source != null ? MediaProbe.open(source) : MediaProbe.open(loc, hdr);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(mySession, result);
                    }
                });
            }
        }, "ijk-prepare");
        opener.setDaemon(true);
        opener.start();
    }

    private void onOpened(int mySession, MediaProbe result) {
        if (mySession != session || state != PREPARING) {
            return;
        }
        if (!result.opened) {
            Log.w(TAG, "cannot open " + result.failure);
            state = ERROR;
            if (errorListener != null) {
                errorListener.onError(this, MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        probe = result;
        videoWidth = result.width > 0 ? result.width : NOMINAL_WIDTH;
        videoHeight = result.height > 0 ? result.height : NOMINAL_HEIGHT;
        positionMs = 0;
        state = PREPARED;
        if (sizeListener != null) {
            // The sample aspect ratio is always reported as 1:1 here, while ijkplayer reports the
            // ratio found in the video stream.
            sizeListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        // A source whose length is known was read through to its header: all of it is reachable.
        if (bufferingListener != null && state != END && getDuration() > 0) {
            // Buffering is reported once, at 100, as soon as the length is known, while ijkplayer
            // sends rising percentages as data is actually buffered.
            bufferingListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public void start() {
        if (state == COMPLETED && positionMs >= getDuration()) {
            positionMs = 0;
        }
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            state = STARTED;
            anchorUptime = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            positionMs = getCurrentPosition();
            state = PAUSED;
            main.removeCallbacks(endCheck);
        }
    }

    @Override
    public void stop() {
        if (state == PREPARING || state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED) {
            positionMs = getCurrentPosition();
            state = STOPPED;
            session++;
            main.removeCallbacks(endCheck);
        }
    }

    @Override
    public void seekTo(long msec) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
            return;
        }
        long duration = getDuration();
        positionMs = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        anchorUptime = SystemClock.uptimeMillis();
        if (state == STARTED) {
            scheduleEnd();
        }
        final int mySession = session;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mySession == session && seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(AbstractMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STARTED) {
            return positionMs;
        }
        // Position is uptime elapsed since the anchor, scaled by speed, not the time of the last
        // rendered frame as in ijkplayer, so it never stalls for buffering: 2000 ms saved plus 500
        // ms elapsed at speed 2 gives 3000 ms, capped at the duration when that is known.
        long position = positionMs + (long) ((SystemClock.uptimeMillis() - anchorUptime) * speed);
        long duration = getDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** Length from the container; 0 while unknown (live streams, unreadable headers, not prepared). */
    @Override
    public long getDuration() {
        return probe == null ? 0 : probe.durationMs;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return probe == null ? 0 : 1;
    }

    @Override
    public int getVideoSarDen() {
        return probe == null ? 0 : 1;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Tracks come only from an MP4/MOV header and carry just an id and a handler type, while
        // ijkplayer lists every stream its demuxer finds, in any container.
        return probe == null ? null : probe.tracks.toArray(new ITrackInfo[0]);
    }

    @Override
    public void reset() {
        session++;
        main.removeCallbacks(endCheck);
        state = IDLE;
        location = null;
        headers = null;
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                Log.w(TAG, "closing data source", e);
            }
            dataSource = null;
        }
        probe = null;
        videoWidth = 0;
        videoHeight = 0;
        positionMs = 0;
    }

    @Override
    public void release() {
        reset();
        state = END;
        preparedListener = null;
        completionListener = null;
        bufferingListener = null;
        seekCompleteListener = null;
        sizeListener = null;
        errorListener = null;
    }

    /** Nothing is drawn, so any display or surface is accepted and left alone. */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    /** Nothing is heard, so the stream type has no effect. */
    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    protected void setPlaybackSpeed(float newSpeed) {
        if (newSpeed <= 0) {
            return;
        }
        positionMs = getCurrentPosition();
        anchorUptime = SystemClock.uptimeMillis();
        speed = newSpeed;
        if (state == STARTED) {
            scheduleEnd();
        }
    }

    protected void setLoopingInternal(boolean looping) {
        this.looping = looping;
    }

    protected boolean isPrepared() {
        return probe != null;
    }

    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        long duration = getDuration();
        if (state == STARTED && duration > 0) {
            long delay = (long) Math.ceil((duration - getCurrentPosition()) / speed);
            main.postDelayed(endCheck, Math.max(0, delay));
        }
    }

    private void checkEnd() {
        if (state != STARTED) {
            return;
        }
        if (getCurrentPosition() < getDuration()) {
            scheduleEnd();
            return;
        }
        if (looping) {
            positionMs = 0;
            anchorUptime = SystemClock.uptimeMillis();
            scheduleEnd();
            return;
        }
        positionMs = getDuration();
        state = COMPLETED;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** Never called back: there is no renderer to report rendering or buffering states. */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    /** Never called back: subtitles are not decoded. */
    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }
}
