// Stand-in for ijkplayer's misc.ITrackInfo (not served): the element type of getTrackInfo();
// the app only passes the array on, so no member is needed.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
