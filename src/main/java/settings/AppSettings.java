package settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.CameraUtils;

/**
 * App-wide flags and short messages. Toasts may be asked for from worker threads, so they are
 * posted to the main thread.
 */
public final class AppSettings {
    /** Factory test mode: start at device scanning, test views and checks on, tested devices sorted last. */
    public static boolean testMode;
    /** Debug build: the test screen leaves at once on Wi-Fi loss instead of trying to reconnect. */
    public static boolean isDebug;
    /** While set, the heartbeat sends nothing. */
    public static boolean heartbeatPaused;

    public static void showToast(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessageText(Context context, String text) {
        showToast(context, text);
    }

    public static void showTip(Context context, String text) {
        showToast(context, text);
    }

    public static void showTipsToast(Context context, String text) {
        showToast(context, text);
    }

    public static void showWarning(Context context, String text) {
        showToast(context, text);
    }

    /** The last RTC self-test outcome, kept in the settings store. */
    public static void saveRtcResult(Context context, String result) {
        CameraUtils.put(context, "rtc_result", result);
    }

    /** BelbeFen cameras are HiSilicon ("him..." packages) or GuoKe (国科, every other package). */
    public static boolean isGuoKe(DeviceAttr deviceAttr) {
        String pkg = deviceAttr.getVersionPackageName();
        return pkg != null && !pkg.startsWith("him");
    }

    /**
     * Models that also lose LOW_FPS_REC from the BelbeFen settings list. No package pattern names
     * them, so every device takes the per-model branches that follow.
     */
    public static boolean isReducedFeatureDevice(DeviceAttr deviceAttr) {
        return false;
    }
}
