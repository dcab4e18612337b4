/*
 * Starts the owner's MediaPlayer and turns on looping when preparation completes, acting on
 * owner.mediaPlayer rather than the player passed to the callback.
 */
package app.player;

import android.media.MediaPlayer;

public final class LoopPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SurfacePlayer owner;

    public LoopPreparedListener(SurfacePlayer owner) {
        this.owner=owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaPlayer player = owner.mediaPlayer;
        player.start();
        MediaPlayer loopingPlayer = owner.mediaPlayer;
        loopingPlayer.setLooping(true);
    }
}
