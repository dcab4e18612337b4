/*
 * Answers yes-or-no questions about the running app from Android system services and the resource
 * configuration: whether there is a network connection, whether the locale is Chinese, whether the
 * screen counts as large, what the app's version name is, and which activity or message service is
 * running. Every method is static and reads the state afresh on each call, with nothing cached.
 * Many public methods only forward to one of a few base checks, so they give the same answer as
 * that check.
 */
package guard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

/** Phone, locale, app-version and activity-state checks. */
public final class ActivityGuard {
    /**
     * Compared against the full class name of each running service.
     */
    private static final String MESSAGE_SERVICE = "com.taldeza.dv.service.MessageService";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- language

    public static boolean isChinese(Context context) {
        // Matches any Chinese locale because their language code is zh; the region is not checked.
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }

    /** Chinese is the default language; slides and pages for it carry no language suffix. */
    public static boolean isDefaultLanguage(Context context) {
        return isChinese(context);
    }

    /** The feedback page is a Chinese service. */
    public static boolean isFeedbackAvailable(Context context) {
        return isChinese(context);
    }

    // ---- screen

    private static boolean isLargeScreen(Configuration configuration) {
        // The masked size values are ordered small, normal, large, xlarge, so both large and
        // xlarge count.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isLargeScreen(context.getResources().getConfiguration());
    }

    public static boolean useAltDeviceLayout(Context context) {
        return isPad(context);
    }

    /** Tablets stay in landscape, so the full-screen button leaves the screen instead. */
    public static boolean isFloatingWindow(Context context) {
        return isPad(context);
    }

    public static boolean isWideScreen() {
        // Reads the configuration of the system resources rather than an app context, so it needs
        // no context and reflects the device's screen.
        return isLargeScreen(Resources.getSystem().getConfiguration());
    }

    public static boolean isOrientationLocked() {
        return isWideScreen();
    }

    public static boolean isAllowed() {
        return isWideScreen();
    }

    public static boolean shouldExit() {
        return isWideScreen();
    }

    public static boolean isBlocked() {
        return isWideScreen();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandToggleEnabled(Context context) {
        return isLandscape(context);
    }

    // ---- versions

    public static String getVersionName(Context context) {
        try {
            // An unknown package name gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getSdkVersion(Context context) {
        // The context is not used; the value is the device's SDK level.
        return Build.VERSION.SDK_INT;
    }

    // ---- activity and service state

    /** True when the top activity of the app's task is className (full or simple name). */
    public static boolean isTopActivity(Activity activity, String className) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5, getRunningTasks lists only the caller's own tasks, so this sees the
        // app's own top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // A suffix match, so a simple name such as MainActivity matches its full class name, and
        // so does any class name ending in the same text.
        return top != null && top.getClassName().endsWith(className);
    }

    public static boolean isOnTop(Activity activity, String className) {
        return isTopActivity(activity, className);
    }

    public static boolean canShow(Activity activity, String className) {
        return isTopActivity(activity, className);
    }

    public static boolean isForeground(Activity activity, String className) {
        return isTopActivity(activity, className);
    }

    public static boolean isActivityAlive(Activity activity, String className) {
        return isTopActivity(activity, className);
    }

    public static boolean isAllowed(Activity activity, String className) {
        return isTopActivity(activity, className);
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will list; since Android 8
        // that covers only the app's own.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (MESSAGE_SERVICE.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
