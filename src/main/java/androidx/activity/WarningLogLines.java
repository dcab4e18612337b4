package androidx.activity;

import android.util.Log;

/** Log helper. */
public final class WarningLogLines {

    /** Appends the value and logs the line as a warning. */
    public static void appendAndWarn(StringBuilder builder, String value, String tag) {
        builder.append(value);
        Log.w(tag, builder.toString());
    }
}
