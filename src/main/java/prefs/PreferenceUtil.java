package prefs;

import android.content.Context;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Red-dot flags and generic values. Shares CameraUtils' SharedPreferences file, so a key written
 * here is read back by CameraUtils and the other way round.
 */
public final class PreferenceUtil {

    public static Object get(Context context, String key, Object defValue) {
        return CameraUtils.get(context, key, defValue);
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        CameraUtils.put(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    // ---- red dots on the way to the app upgrade: home screen -> app settings -> about

    /** Red dot on the home screen (read by DeviceManagerActivity). */
    public static void setDeviceRedDot(Context context, boolean show) {
        put(context, "redbot_dev_activity_setting", show);
    }

    public static void setFlag(Context context, boolean show) {
        setDeviceRedDot(context, show);
    }

    /** Red dot on the preview screen's settings button. */
    public static void setSettingsRedDot(Context context, boolean show) {
        put(context, "redbot_preview_activity_setting", show);
    }

    public static void setRecordingState(Context context, boolean show) {
        setSettingsRedDot(context, show);
    }

    public static void setRecording(Context context, boolean show) {
        setSettingsRedDot(context, show);
    }

    /** Red dot on the "about" entry of the app settings. */
    public static void setAppRedDot(Context context, boolean show) {
        put(context, "redbot_about_client", show);
    }

    public static void setAboutRedDot(Context context, boolean show) {
        setAppRedDot(context, show);
    }

    /** Red dot on "check upgrade" inside About. */
    public static void setCheckUpgradeRedDot(Context context, boolean show) {
        put(context, "redbot_app_check_upgrade", show);
    }

    public static void setNewVersionFlag(Context context, boolean flag) {
        put(context, "redbot_app_new_version", flag);
    }

    public static void setUpgradeNotified(Context context, boolean flag) {
        put(context, "redbot_app_upgrade_notified", flag);
    }

    // ---- red dots for a camera firmware upgrade: device settings -> about camera

    /** Red dot on "check upgrade" inside About camera. */
    public static void setUpgradeChecked(Context context, boolean show) {
        put(context, "redbot_dev_check_upgrade", show);
    }

    public static void putBoolean(Context context, boolean show) {
        setUpgradeChecked(context, show);
    }

    /** Red dot on the "about camera" entry of the device settings. */
    public static void setUpgradePrompted(Context context, boolean show) {
        put(context, "redbot_about_dev", show);
    }

    public static void set(Context context, boolean show) {
        setUpgradePrompted(context, show);
    }

    public static void setUpgradeDownloaded(Context context, boolean flag) {
        put(context, "redbot_dev_upgrade_downloaded", flag);
    }
}
