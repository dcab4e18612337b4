/*
 * Helpers for building log lines: one method starts a builder from alternating text and int
 * pieces, and the other finishes a builder and writes it at debug level.
 */
package androidx.activity;

import android.util.Log;

/** String-builder and log helpers. */
public final class LogLines {

    public static StringBuilder builderOfTextAndNumbers(String first, int second, String third, int fourth, String fifth) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        builder.append(fifth);
        return builder;
    }

    /** Appends the value and logs the line. */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        builder.append(value);
        // This logs the whole buffer, not only value, and the caller's builder keeps the appended
        // text.
        Log.d(tag, builder.toString());
    }
}
