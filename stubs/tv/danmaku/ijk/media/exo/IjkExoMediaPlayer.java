// Stand-in for ijkplayer-exo's IjkExoMediaPlayer (not served): the same plain player as IjkMediaPlayer,
// chosen by the app's player-type setting.
package tv.danmaku.ijk.media.exo;

import android.content.Context;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

public class IjkExoMediaPlayer extends AbstractMediaPlayer {
    public IjkExoMediaPlayer(Context context) {
    }
}
