// Stand-in for ijkplayer's AndroidMediaPlayer (not served): the same plain player as IjkMediaPlayer,
// chosen by the app's player-type setting.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    public AndroidMediaPlayer() {
    }
}
