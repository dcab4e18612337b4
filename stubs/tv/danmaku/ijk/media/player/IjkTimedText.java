// Stand-in for ijkplayer's IjkTimedText (not served): one subtitle cue handed to OnTimedTextListener.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
