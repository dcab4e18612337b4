package com.amap.api.col._3sl;

import android.util.Log;

/** Log helper. */
public final class e7_2 {

    /** Appends the value and logs the line. */
    public static void d(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.d(tag, builder.toString());
    }
}
