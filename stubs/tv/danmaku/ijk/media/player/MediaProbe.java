// Part of the ijkplayer stand-in (not served), also used by the libVLC stand-in: opens a data source the way a player
// would and reads what an MP4/MOV header tells (length, frame size, tracks). Blocking; players call it off the main thread.
package tv.danmaku.ijk.media.player;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class MediaProbe {
    private static final int TIMEOUT_MS = 5000;
    private static final long MAX_MOOV = 16L * 1024 * 1024;

    /** One track of the container: its id and handler type ("vide", "soun", "sbtl", "text"...). */
    public static final class Track implements ITrackInfo {
        public final int id;
        public final String handler;

        Track(int id, String handler) {
            this.id = id;
            this.handler = handler;
        }

        @Override
        public String toString() {
            return "track " + id + " (" + handler + ")";
        }
    }

    public boolean opened;
    public String failure;
    public long durationMs;
    int width;
    int height;
    public final List<Track> tracks = new ArrayList<Track>();

    public static MediaProbe open(String location, Map<String, String> headers) {
        MediaProbe probe = new MediaProbe();
        try {
            probe.openLocation(location, headers);
            probe.opened = true;
        } catch (IOException | RuntimeException e) {
            probe.failure = location + ": " + e;
        }
        return probe;
    }

    static MediaProbe open(final IMediaDataSource source) {
        MediaProbe probe = new MediaProbe();
        try {
            InputStream in = new InputStream() {
                long position;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = source.readAt(position, b, off, len);
                    if (n > 0) {
                        position += n;
                    }
                    return n <= 0 ? -1 : n;
                }
            };
            if (source.getSize() < 0) {
                throw new IOException("data source has no size");
            }
            probe.readBoxes(in);
            probe.opened = true;
        } catch (IOException | RuntimeException e) {
            probe.failure = "media data source: " + e;
        }
        return probe;
    }

    private void openLocation(String location, Map<String, String> headers) throws IOException {
        if (location == null || location.isEmpty()) {
            throw new IOException("no data source");
        }
        String path = null;
        if (location.startsWith("/")) {
            path = location;
        } else if (location.startsWith("file:")) {
            path = Uri.parse(location).getPath();
        }
        if (path != null) {
            File file = new File(path);
            if (!file.isFile() || !file.canRead()) {
                throw new IOException("cannot open file");
            }
            InputStream in = new FileInputStream(file);
            try {
                readBoxes(in);
            } finally {
                in.close();
            }
            return;
        }
        Uri uri = Uri.parse(location);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            openHttp(location, uri, headers);
        } else if (scheme.equals("rtsp") || scheme.equals("rtmp")) {
            // A live stream: the server must answer on its port; length stays unknown.
            if (uri.getHost() == null) {
                throw new IOException("no host");
            }
            int port = uri.getPort() > 0 ? uri.getPort() : (scheme.equals("rtsp") ? 554 : 1935);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            } finally {
                socket.close();
            }
        }
        // Other schemes (udp, ...) are live sources that cannot be checked before data arrives.
    }

    private void openHttp(String location, Uri uri, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            String name = uri.getLastPathSegment();
            // A last path segment with no dot, or one ending in .m3u8, is taken as live and never
            // read, so its length stays 0, while ijkplayer's demuxer reads a finished HLS playlist
            // and reports its total length.
            boolean live = name == null || !name.contains(".") || name.toLowerCase().endsWith(".m3u8");
            if (!live) {
                InputStream in = conn.getInputStream();
                try {
                    readBoxes(in);
                } finally {
                    in.close();
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Walks the top-level boxes until "moov"; a stream that is not ISO-BMFF leaves everything unknown. */
    private void readBoxes(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        while (true) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException end) {
                return;
            }
            byte[] type = new byte[4];
            in.readFully(type);
            for (byte c : type) {
                if (c < 0x20 || c > 0x7e) {
                    return;
                }
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            String name = new String(type, StandardCharsets.ISO_8859_1);
            if (size != 0 && size < header) {
                return;
            }
            if (name.equals("moov")) {
                // A moov box larger than 16 MiB is read only up to that limit, so a trak cut by
                // the limit, and any trak after it, is not listed; ffmpeg reads the whole box.
                long length = size == 0 ? MAX_MOOV : Math.min(size - header, MAX_MOOV);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while (body.size() < length
                        && (n = in.read(buf, 0, (int) Math.min(buf.length, length - body.size()))) > 0) {
                    body.write(buf, 0, n);
                }
                parseMoov(body.toByteArray(), body.size());
                return;
            }
            if (size == 0) {
                return;
            }
            long skip = size - header;
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    if (in.read() < 0) {
                        return;
                    }
                    n = 1;
                }
                skip -= n;
            }
        }
    }

    private void parseMoov(byte[] b, int end) {
        for (int off = 0; off + 8 <= end; ) {
            int size = readInt(b, off);
            String name = new String(b, off + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || off + size > end) {
                return;
            }
            int body = off + 8;
            if (name.equals("mvhd")) {
                boolean v1 = b[body] == 1;
                long timescale = readInt(b, body + (v1 ? 20 : 12)) & 0xffffffffL;
                long duration = v1 ? readLong(b, body + 24) : readInt(b, body + 16) & 0xffffffffL;
                if (timescale > 0 && duration != 0xffffffffL && duration > 0) {
                    durationMs = duration * 1000 / timescale;
                }
            } else if (name.equals("trak")) {
                parseTrak(b, body, off + size);
            }
            off += size;
        }
    }

    private void parseTrak(byte[] b, int start, int end) {
        int id = 0;
        int w = 0;
        int h = 0;
        String handler = null;
        for (int off = start; off + 8 <= end; ) {
            int size = readInt(b, off);
            String name = new String(b, off + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8 || off + size > end) {
                break;
            }
            int body = off + 8;
            if (name.equals("tkhd") && size >= 8 + 84) {
                boolean v1 = b[body] == 1;
                id = readInt(b, body + (v1 ? 20 : 12));
                w = readInt(b, off + size - 8) >>> 16;
                h = readInt(b, off + size - 4) >>> 16;
            } else if (name.equals("mdia")) {
                for (int in = body; in + 8 <= off + size; ) {
                    int inSize = readInt(b, in);
                    if (inSize < 8 || in + inSize > off + size) {
                        break;
                    }
                    if (new String(b, in + 4, 4, StandardCharsets.ISO_8859_1).equals("hdlr")
                            && inSize >= 8 + 12) {
                        handler = new String(b, in + 16, 4, StandardCharsets.ISO_8859_1);
                    }
                    in += inSize;
                }
            }
            off += size;
        }
        if (handler == null) {
            return;
        }
        tracks.add(new Track(id, handler));
        if (handler.equals("vide") && width == 0 && w > 0 && h > 0) {
            width = w;
            height = h;
        }
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static long readLong(byte[] b, int off) {
        return ((readInt(b, off) & 0xffffffffL) << 32) | (readInt(b, off + 4) & 0xffffffffL);
    }
}
