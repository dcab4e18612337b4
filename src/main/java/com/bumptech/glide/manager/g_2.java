package com.bumptech.glide.manager;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import logging.FileLogger;

/** The app's logger and small checks (not part of Glide). */
public final class g_2 {
    private static final String TAG = "DashCam";

    /** Global log switch. */
    public static boolean f = true;

    /** Debug log. */
    public static void l(String tag, String msg) {
        if (f) {
            Log.d(tag, msg);
        }
    }

    /** Error log. */
    public static void n(String tag, String msg) {
        if (f) {
            Log.e(tag, msg);
        }
    }

    /** Debug log under the app tag. */
    public static void m(String msg) {
        l(TAG, msg);
    }

    /** Debug log plus a line in the named log file. */
    public static void m(String tag, String msg, String fileName) {
        l(tag, msg);
        FileLogger.log(tag, msg, fileName);
    }

    /** Not-null check. */
    public static void e(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Not-null check of an expression value. */
    public static void g(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** Not-null check of a parameter. */
    public static void h(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static boolean b(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static DisplayMetrics p(Resources resources) {
        return resources.getDisplayMetrics();
    }

    /** Gives the application's display metrics the xdpi just set on an activity's metrics. */
    public static void s(float xdpi) {
        Application app = currentApplication();
        if (app != null) {
            app.getResources().getDisplayMetrics().xdpi = xdpi;
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
