package com.amap.api.col._3sl;

import android.util.Log;

/** Log helper. */
public final class NumberLogLines {

    /** Appends the value and logs the line. */
    public static void appendNumberAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.d(tag, builder.toString());
    }
}
