package androidx.activity;

import android.util.Log;

/** String and state helpers. */
public final class StringsAndStates {

    public static String concat(String first, String second) {
        return first + second;
    }

    /** True for the finished request states 4 (success) and 5 (failed). */
    public static boolean isFinishedState(int state) {
        return state == 4 || state == 5;
    }

    /** Appends the value and logs the line. */
    public static void appendNumberAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Log.d(tag, builder.toString());
    }
}
