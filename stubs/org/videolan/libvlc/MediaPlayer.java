// Stand-in for libVLC's MediaPlayer (served, but its native core ends the JVM): a plain player without a
// renderer. It opens the media off the main thread, keeps time against the clock and posts its events
// to the EventListener on the main looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import tv.danmaku.ijk.media.player.MediaProbe;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    private static final String TAG = "VlcStandIn";
    private static final long TICK_MS = 250;
    private static final int STOPPED = 0;
    private static final int OPENING = 1;
    private static final int PLAYING = 2;
    private static final int PAUSED = 3;
    private static final int ENDED = 4;
    private static final int ERROR = 5;
    private static final int RELEASED = 6;

    private final LibVLC libVLC;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    // Nothing is drawn, so the output takes any window size and keeps none.
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setWindowSize(int width, int height) {
        }
    };
    private EventListener listener;
    private Media media;
    private MediaProbe probe;
    private int state = STOPPED;
    // Bumped by stop/setMedia/release so that late results of an earlier opening are dropped.
    private int session;
    private long timeMs;
    private long anchorUptime;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        halt();
        probe = null;
        this.media = media;
        emit(Event.MediaChanged, 0, 0f);
    }

    public void play() {
        if (media == null || state == OPENING || state == PLAYING || state == RELEASED) {
            return;
        }
        if (state == PAUSED) {
            state = PLAYING;
            anchorUptime = SystemClock.uptimeMillis();
            emit(Event.Playing, 0, 0f);
            scheduleTick();
            return;
        }
        state = OPENING;
        timeMs = 0;
        final int mySession = ++session;
        final String location = media.location;
        emit(Event.Opening, 0, 0f);
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaProbe result = MediaProbe.open(location, null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(mySession, result);
                    }
                });
            }
        }, "vlc-open");
        opener.setDaemon(true);
        opener.start();
    }

    private void onOpened(int mySession, MediaProbe result) {
        if (mySession != session || state != OPENING) {
            return;
        }
        if (!result.opened) {
            Log.w(TAG, "cannot open " + result.failure);
            state = ERROR;
            emit(Event.EncounteredError, 0, 0f);
            return;
        }
        probe = result;
        // libVLC also posts SeekableChanged, PausableChanged, ESAdded and Vout events while a
        // media opens, and reports Buffering as it fills; this stub never posts those four types
        // and sends a single Buffering of 100.
        if (result.durationMs > 0) {
            emit(Event.LengthChanged, result.durationMs, 0f);
        }
        emit(Event.Buffering, 0, 100f);
        state = PLAYING;
        anchorUptime = SystemClock.uptimeMillis();
        emit(Event.Playing, 0, 0f);
        scheduleTick();
    }

    /**
     * Pausing posts no event here, whereas libVLC reports a Paused event, a type this stub's Event
     * does not define.
     */
    public void pause() {
        if (state == PLAYING) {
            timeMs = currentTime();
            state = PAUSED;
            main.removeCallbacks(tick);
        }
    }

    public void stop() {
        if (state != STOPPED && state != RELEASED) {
            halt();
            emit(Event.Stopped, 0, 0f);
        }
    }

    public void release() {
        halt();
        state = RELEASED;
        listener = null;
        media = null;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    /** Length in ms read from the media; 0 while unknown (live streams, unreadable headers, not opened). */
    public long getLength() {
        return probe == null ? 0 : probe.durationMs;
    }

    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) currentTime() / length : 0f;
    }

    /** Seeks to a fraction of the length while playing or paused; a media of unknown length cannot seek. */
    public void setPosition(float position) {
        long length = getLength();
        if ((state != PLAYING && state != PAUSED) || length <= 0) {
            return;
        }
        timeMs = Math.max(0, Math.min(length, (long) (position * length)));
        anchorUptime = SystemClock.uptimeMillis();
        emit(Event.TimeChanged, timeMs, 0f);
        emit(Event.PositionChanged, 0, (float) timeMs / length);
        emit(Event.Buffering, 0, 100f);
        if (state == PLAYING) {
            scheduleTick();
        }
    }

    /** The title being played: 0 for an opened media (one title), -1 when none is open. */
    public int getTitle() {
        return probe == null ? -1 : 0;
    }

    /** Selects an audio track of the opened media by id; -1 turns audio off. */
    public boolean setAudioTrack(int index) {
        if (index != -1 && !hasTrack(index, "soun")) {
            return false;
        }
        audioTrack = index;
        return true;
    }

    /** Selects a subtitle track of the opened media by id; -1 turns subtitles off. */
    public boolean setSpuTrack(int index) {
        if (index != -1 && !hasTrack(index, "sbtl") && !hasTrack(index, "text") && !hasTrack(index, "subt")) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** Nothing is drawn: the views, scale and aspect ratio are accepted and have no effect. */
    public void attachViews(VLCVideoLayout surfaceFrame, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setVideoScale(ScaleType type) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    private boolean hasTrack(int id, String handler) {
        if (probe == null) {
            return false;
        }
        for (MediaProbe.Track track : probe.tracks) {
            if (track.id == id && track.handler.equals(handler)) {
                return true;
            }
        }
        return false;
    }

    private void halt() {
        session++;
        main.removeCallbacks(tick);
        if (state != RELEASED) {
            state = STOPPED;
        }
        timeMs = 0;
    }

    private long currentTime() {
        if (state != PLAYING) {
            return timeMs;
        }
        long time = timeMs + SystemClock.uptimeMillis() - anchorUptime;
        long length = getLength();
        return length > 0 ? Math.min(time, length) : time;
    }

    private void scheduleTick() {
        main.removeCallbacks(tick);
        long delay = TICK_MS;
        long length = getLength();
        if (length > 0) {
            delay = Math.max(0, Math.min(delay, length - currentTime()));
        }
        main.postDelayed(tick, delay);
    }

    private void onTick() {
        if (state != PLAYING) {
            return;
        }
        long time = currentTime();
        long length = getLength();
        emit(Event.TimeChanged, time, 0f);
        emit(Event.PositionChanged, 0, length > 0 ? (float) time / length : 0f);
        if (length > 0 && time >= length) {
            timeMs = length;
            state = ENDED;
            emit(Event.EndReached, 0, 0f);
            return;
        }
        scheduleTick();
    }

    private void emit(int type, long longValue, float floatValue) {
        final Event event = new Event(type, longValue, floatValue);
        main.post(new Runnable() {
            @Override
            public void run() {
                EventListener current = listener;
                if (current != null) {
                    current.onEvent(event);
                }
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public enum ScaleType {
        SURFACE_BEST_FIT,
        SURFACE_FILL
    }

    public static class TrackDescription {
        public final int id;

        public TrackDescription(int id) {
            this.id = id;
        }
    }

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int SeekableChanged = 269;
        public static final int PausableChanged = 270;
        public static final int LengthChanged = 273;
        public static final int Vout = 274;
        public static final int ESAdded = 276;
        public static final int ESDeleted = 277;
        public static final int ESSelected = 278;

        private final long longValue;
        private final float floatValue;

        Event(int type, long longValue, float floatValue) {
            super(type);
            this.longValue = longValue;
            this.floatValue = floatValue;
        }

        public float getBuffering() {
            return type == Buffering ? floatValue : 0f;
        }

        public long getTimeChanged() {
            return type == TimeChanged ? longValue : 0;
        }

        public float getPositionChanged() {
            return type == PositionChanged ? floatValue : 0f;
        }

        public long getLengthChanged() {
            return type == LengthChanged ? longValue : 0;
        }

        public int getVoutCount() {
            return type == Vout ? (int) longValue : 0;
        }
    }
}
