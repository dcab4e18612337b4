package app.net;

import logging.FileLogger;

/** Appends every URL requested from the camera to logUrl.txt. */
public final class UrlRecorder {

    private static final UrlRecorder INSTANCE = new UrlRecorder();

    public static UrlRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String url) {
        FileLogger.appendLog("UrlRecorder", url, "logUrl.txt");
    }
}
