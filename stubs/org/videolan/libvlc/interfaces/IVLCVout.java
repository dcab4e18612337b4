// Stand-in for libVLC's interfaces.IVLCVout (served, but its native core ends the JVM): the video output
// of a MediaPlayer; only the window size is set by the app.
package org.videolan.libvlc.interfaces;

public interface IVLCVout {
    void setWindowSize(int width, int height);
}
