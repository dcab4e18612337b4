package f4;

import android.content.Context;

/**
 * Holds the live screen's playback state code, set before each (re)start of the stream: 4 by the
 * preview screen, 6 by the test screen's plain URL player. Nothing in the tree reads it back.
 */
public final class PlaybackHelper {
    public final Context context;
    public int state;

    public PlaybackHelper(Context context) {
        this.context = context;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLoadingState(int state) {
        setState(state);
    }
}
