// Stand-in for ijkplayer's IjkMediaPlayer (not served): the plain player of AbstractMediaPlayer plus the
// option table, speed, looping and the static native hooks, which have no native library behind them.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int DECODER_SOFTWARE = 1;
    private static final int DECODER_HARDWARE = 2;

    private final Map<String, String> options = new HashMap<String, String>();
    private OnNativeInvokeListener nativeInvokeListener;

    public IjkMediaPlayer() {
    }

    /** No native libraries exist on a JVM; there is nothing to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        setSource(path, headers);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /** Kept for the native layer's callbacks; with no native layer it is never called. */
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        nativeInvokeListener = listener;
    }

    public void setLooping(boolean looping) {
        setLoopingInternal(looping);
    }

    public void setSpeed(float speed) {
        setPlaybackSpeed(speed);
    }

    /** 0 until prepared; then 2 (hardware) when the player option "mediacodec" was 1, else 1 (software). */
    public int getVideoDecoder() {
        if (!isPrepared()) {
            return 0;
        }
        return "1".equals(options.get(OPT_CATEGORY_PLAYER + ":mediacodec")) ? DECODER_HARDWARE : DECODER_SOFTWARE;
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }
}
