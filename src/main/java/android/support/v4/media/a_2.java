package android.support.v4.media;

import logging.FileLogger;

/** String-builder and file-log helpers. */
public final class a_2 {

    public static StringBuilder e(String text) {
        return new StringBuilder(text);
    }

    /** Writes prefix + value as a line of the named log file. */
    public static void f(String prefix, String value, String tag, String fileName) {
        FileLogger.log(tag, prefix + value, fileName);
    }
}
