/*
 * Small concatenation helpers that return open builders the caller can keep extending, plus a
 * one-shot debug logger for a prefix and an int.
 */
package androidx.activity;

import android.util.Log;

/** String-builder and log helpers. */
public final class NumberedStrings {

    public static StringBuilder builderWithNumber(String first, int value, String third) {
        StringBuilder builder = new StringBuilder(first);
        // The int is appended as decimal text, so "id=", 7, ";" gives id=7;.
        builder.append(value);
        builder.append(third);
        return builder;
    }

    public static StringBuilder builderOfThree(String first, String second, String third) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }

    /** Logs prefix + value. */
    public static void logWithNumber(String prefix, int value, String tag) {
        // String concatenation turns value into decimal text, and a negative number keeps its
        // minus sign.
        Log.d(tag, prefix + value);
    }
}
