/*
 * Opens the file read-only once and caches its length; each readAt seeks to the position and reads
 * from there, so the player can fetch any byte range in any order.
 */
package player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/** A local file read at random positions, for players given a data source instead of a path. */
public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile file;
    private final long size;

    public FileMediaDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.size = this.file.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A position at or past the cached size returns -1 as end of data; because the length was
        // taken at construction, later growth of the file is not seen.
        if (position >= this.size) {
            return -1;
        }
        file.seek(position);
        // RandomAccessFile.read may return fewer than size bytes, and that count is passed back
        // unchanged.
        return file.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return size;
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            // Clearing the field makes a second close() do nothing.
            file = null;
        }
    }
}
