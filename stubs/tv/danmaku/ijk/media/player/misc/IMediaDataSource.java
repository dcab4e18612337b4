// Stand-in for ijkplayer's misc.IMediaDataSource (not served): a random-access byte source that
// IMediaPlayer.setDataSource(IMediaDataSource) reads instead of a path or URL.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    /** Reads up to size bytes at position into buffer[offset..]; returns the count, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
