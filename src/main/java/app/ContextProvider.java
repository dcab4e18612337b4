package app;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The application context for code that has no Context of its own. */
public final class ContextProvider {

    public static Context get() {
        return Utils.getApp();
    }
}
