package android.support.v4.media;

import logging.FileLogger;

/** String-builder and file-log helpers. */
public final class LogMessages {

    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    /** Writes prefix + value as a line of the named log file. */
    public static void logToFile(String prefix, String value, String tag, String fileName) {
        FileLogger.log(tag, prefix + value, fileName);
    }
}
