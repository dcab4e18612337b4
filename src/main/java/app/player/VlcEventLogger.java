/*
 * Listens to a LibVLC player and writes one debug line per recognised event type under a fixed
 * tag; unrecognised types return without logging. It also records playback progress into the
 * owning VlcPlayer, which returns that value as its current position.
 */
package app.player;

import android.util.Log;

import org.videolan.libvlc.MediaPlayer;

public final class VlcEventLogger implements MediaPlayer.EventListener {
     public final VlcPlayer owner;

    @Override
    public void onEvent(MediaPlayer.Event event) {
        int type = event.type;
        String message;
        if (type == 258) {
            message = "VLC Opening";
        } else if (type == 259) {
            message = "VLC Buffering\uff1a" + event.getBuffering();
        } else if (type == 260) {
            Log.d("VideoPlayerOfVlcPlayer", "VLC Playing");
            // Reads title and length through the owner, so this branch relies on owner.mediaPlayer
            // still being set.
            Log.d("VideoPlayerOfVlcPlayer", "mMediaPlayer.getTitle()\uff1a" + owner.mediaPlayer.getTitle());
            message = "mMediaPlayer.getLength()\uff1a" + owner.mediaPlayer.getLength();
        } else if (type == 265) {
            message = "VLC \u64ad\u653e\u7ed3\u675f";
        } else if (type == 256) {
            message = "VLC MediaChanged";
        } else if (type == 267) {
            message = "VLC TimeChanged\uff1a" + event.getTimeChanged();
        } else if (type == 268) {
            // 记录播放进度百分比
            owner.position = (int) (event.getPositionChanged() * 100.0F);
            // position holds a whole percent: a fraction of 0.456 is scaled to 45.6 and truncated
            // to 45. This is the only place it changes after construction.
            message = "VLC PositionChanged\uff1a" + owner.position;
        } else if (type == 262) {
            message = "VLC Stopped";
        } else if (type == 269) {
            message = "VLC SeekableChanged";
        } else if (type == 270) {
            message = "VLC PausableChanged";
        } else if (type == 274) {
            message = "VLC Vout" + event.getVoutCount();
        } else if (type == 276) {
            message = "VLC ESAdded";
        } else if (type == 277) {
            message = "VLC ESDeleted";
        } else if (type == 278) {
            message = "VLC ESSelected";
        } else if (type == 273) {
            // Integer division drops the sub-second part, so a length of 12345 ms is logged as
            // 12000.
            long seconds = event.getLengthChanged() / 1000L;
            message = "VLC LengthChanged " + (seconds * 1000L);
        } else if (type == 266) {
            message = "VLC EncounteredError";
        } else {
            return;
        }
        Log.d("VideoPlayerOfVlcPlayer", message);
    }
    public VlcEventLogger(VlcPlayer owner) {
        this.owner=owner;
    }
}
