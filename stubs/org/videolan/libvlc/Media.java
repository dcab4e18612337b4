// Stand-in for libVLC's Media (served, but its native core ends the JVM): a media location (URI or local
// path) that a MediaPlayer opens when it plays.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final LibVLC libVLC;
    final String location;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.location = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }

    public Media(LibVLC libVLC, String path) {
        this.libVLC = libVLC;
        this.location = path;
    }

    /** Nothing native to free; a player given this media keeps its own reference. */
    public void release() {
    }
}
