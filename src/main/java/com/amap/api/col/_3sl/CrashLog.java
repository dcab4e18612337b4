/*
 * Formats the message with String.format, then logs it at info or debug level under the
 * CrashReport tag.
 */
package com.amap.api.col._3sl;

import android.util.Log;

/** Crash-module log helper: formats the message with String.format. */
public final class CrashLog {
    private static final String TAG = "CrashReport";

    public static void logInfo(String format, Object... args) {
        // Placeholders that don't match args throw here.
        Log.i(TAG, String.format(format, args));
    }

    public static void logDebug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
