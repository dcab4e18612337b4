/*
 * Applies the audio track picked from a dialog list to a VLC player. The clicked position indexes
 * the tracks array, so the list must follow that array's order.
 */
package app.activate;

import android.content.DialogInterface;

import org.videolan.libvlc.MediaPlayer;

public final class AudioTrackSelectListener implements DialogInterface.OnClickListener {
    public final MediaPlayer player;
    public final MediaPlayer.TrackDescription[] tracks;

    public AudioTrackSelectListener(MediaPlayer player, MediaPlayer.TrackDescription[] tracks) {
        this.player = player;
        this.tracks = tracks;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.setAudioTrack(this.tracks[which].id);
    }
}
