// Stand-in for the com.frank.ffmpeg wrapper's listener (not served): the events of one ffmpeg
// run, called on the thread that runs it.
package com.frank.ffmpeg.listener;

public interface OnHandleListener {
    /** The run is about to start. */
    void onBegin();

    /** progress is the percentage done (0-100), duration the input's length in milliseconds. */
    void onProgress(int progress, int duration);

    /** One line of ffmpeg's log output. */
    void onMsg(String message);

    /** resultCode is ffmpeg's exit code (0 is success, -1 if it could not run); resultMsg its last log line. */
    void onEnd(int resultCode, String resultMsg);
}
