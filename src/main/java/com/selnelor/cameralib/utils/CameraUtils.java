/*
 * Wraps one private SharedPreferences file in static helpers. put and get choose the typed editor
 * or reader call from the runtime type of the value or the default. Nearly every named accessor
 * forwards either to them or to three private typed readers, so many differently named methods
 * read or write the same key. Writes go through put and are applied asynchronously, while reads
 * query the preferences object on every call. A few helpers do not touch the store: a Wi-Fi
 * connectivity check, the Android ID and OS string for feedback, and the nested Companion with a
 * photo-extension check.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's settings store. Every value lives in one SharedPreferences file, PREFS_NAME, which
 * PreferenceUtil and PreferenceUtils share. The typed getters read the keys the callers write
 * through put/putInt/putPreference.
 */
public final class CameraUtils {
    /**
     * Name handed to getSharedPreferences. Changing it makes every stored setting read as its
     * default, since reads would open a different, empty file.
     */
    public static final String PREFS_NAME = "camera_settings";

    /**
     * Single shared instance. Its getInstance returns itself, so every
     * CameraUtils.Companion.getInstance() call reaches this same object.
     */
    public static final Companion Companion = new Companion();

    /**
     * Android caches SharedPreferences per file name within a process, so calling this on every
     * access returns the same in-memory object rather than rereading the file.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- generic access: the stored type follows the value, the read type follows the default

    public static void put(Context context, String key, Object value) {
        // A fresh editor per call means each put commits exactly one key. The branch follows the
        // runtime type of value: the boxed int from putInt(ctx, "auto_test", 1) goes to
        // editor.putInt, so it must later be read with an int reader.
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // Passing null deletes the key, so the next read returns the caller's default rather
            // than the old value.
            editor.remove(key);
        } else {
            // Any unlisted type, e.g. a Double, is stored as its toString text, so it can only be
            // read back with a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes the file in the background. A get
        // right after in this process sees the new value, but a failed disk write is not reported
        // to the caller.
        editor.apply();
    }

    /**
     * The read type comes from defValue, not from what is stored. If key holds an int and defValue
     * is a String, getString throws ClassCastException. A missing key returns defValue unchanged.
     */
    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null default, or one of a type without a typed reader, falls back to the raw map. For
        // example, get(ctx, "codec_model", null) returns the stored Integer, or null when the key
        // is absent.
        Object value = sp.getAll().get(key);
        return value != null ? value : defValue;
    }

    /**
     * This getter and the next four are plain aliases of get, with identical arguments and
     * behaviour.
     */
    public static Object getPref(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static Object getPreferenceValue(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static Object getPreference(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static Object getValue(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    public static Object getSetting(Context context, String key, Object defValue) {
        return get(context, key, defValue);
    }

    /**
     * Every writer from here through saveString forwards to put. The primitive overloads box their
     * argument, so an int lands in editor.putInt. putString(ctx, key, null) therefore removes the
     * key.
     */
    public static void putPreference(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        put(context, key, value);
    }

    /**
     * Unlike get, these private readers fix the read type, so a key written through put with
     * another type throws ClassCastException here.
     */
    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * The String getters built on this return "" rather than null when a key is absent.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    // ---- privacy consent (SplashActivity)

    public static Boolean isAgreed(Context context) {
        // The primitive result is autoboxed into a Boolean, and it reads false until
        // setAgreed(context, true) has been stored.
        return getBoolean(context, "is_agreed", false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        put(context, "is_agreed", agreed);
    }

    // ---- connected camera, written by the handshake code as local_dev_*

    public static String getDeviceSsid(Context context) {
        // Reads local_dev_ssid. The six getters after this one, through getDeviceDirName, all
        // return this same value.
        return getString(context, "local_dev_ssid");
    }

    public static String getSsid(Context context) {
        return getDeviceSsid(context);
    }

    public static String getCurrentSsid(Context context) {
        return getDeviceSsid(context);
    }

    /** The saved camera SSID; the protocols also use it as the camera's download folder. */
    public static String getDeviceName(Context context) {
        return getDeviceSsid(context);
    }

    public static String getDeviceFolder(Context context) {
        return getDeviceSsid(context);
    }

    public static String getDeviceDir(Context context) {
        return getDeviceSsid(context);
    }

    public static String getDeviceDirName(Context context) {
        return getDeviceSsid(context);
    }

    public static void setLastSsid(Context context, String ssid) {
        put(context, "last_ssid", ssid);
    }

    public static String getFirmwareVersion(Context context) {
        return getString(context, "local_dev_version");
    }

    public static String getDevicePackage(Context context) {
        // Reads local_dev_package. getFirmwarePackage, getDevicePackageName and
        // getDeviceBundleName forward here, and getCustomInfo uses it as the first half of its
        // string.
        return getString(context, "local_dev_package");
    }

    public static String getFirmwarePackage(Context context) {
        return getDevicePackage(context);
    }

    public static String getDevicePackageName(Context context) {
        return getDevicePackage(context);
    }

    public static String getDeviceBundleName(Context context) {
        return getDevicePackage(context);
    }

    public static int getFirmwareVersionCode(Context context) {
        // Read with getInt, so the writer must store an Integer or this throws ClassCastException.
        // An unset key reads as 0. getFirmwareVersionNumber returns the same number.
        return getInt(context, "local_dev_version_code", 0);
    }

    public static int getFirmwareVersionNumber(Context context) {
        return getFirmwareVersionCode(context);
    }

    public static String getFirmwareUrl(Context context) {
        return getString(context, "firmware_url");
    }

    /** Device type saved by the protocols after the handshake; read back as "device_type". */
    public static void saveDeviceType(Context context, int type) {
        put(context, "device_type", type);
    }

    public static int getDeviceMode(Context context) {
        // device_type defaults to 0. getCommunicationType, getWorkMode, getPlayerType and
        // getPlayType all return this same number, the Integer-typed ones through autoboxing.
        return getInt(context, "device_type", 0);
    }

    public static Integer getCommunicationType(Context context) {
        return getDeviceMode(context);
    }

    public static Integer getWorkMode(Context context) {
        return getDeviceMode(context);
    }

    public static int getPlayerType(Context context) {
        return getDeviceMode(context);
    }

    public static Integer getPlayType(Context context) {
        return getDeviceMode(context);
    }

    public static void saveMode(Context context, int mode) {
        // saveMode, setCameraMode and saveSensorMode all write camera_mode. setMode below writes a
        // separate key, mode.
        put(context, "camera_mode", mode);
    }

    public static void setCameraMode(Context context, int mode) {
        saveMode(context, mode);
    }

    public static void saveSensorMode(Context context, int mode) {
        saveMode(context, mode);
    }

    public static void setMode(Context context, int mode) {
        put(context, "mode", mode);
    }

    public static void saveCamNum(Context context, int camNum) {
        put(context, "cam_num", camNum);
    }

    public static void setDoubleCamera(Context context, boolean doubleCamera) {
        // setSingleCamera and saveDualCam pass their flag straight through, so all three store the
        // same is_double_camera value.
        put(context, "is_double_camera", doubleCamera);
    }

    public static void setSingleCamera(Context context, boolean doubleCamera) {
        setDoubleCamera(context, doubleCamera);
    }

    public static void saveDualCam(Context context, boolean dualCam) {
        setDoubleCamera(context, dualCam);
    }

    /** Written as "is_emmc_camera" after the device type is known. */
    public static Boolean isEmmcDevice(Context context) {
        // Unset reads as false. hasExternalStorage returns exactly this value.
        return getBoolean(context, "is_emmc_camera", false);
    }

    public static boolean hasExternalStorage(Context context) {
        return isEmmcDevice(context);
    }

    /** The camera reports GPS; the protocols detect it once and store it. */
    public static boolean isGpsMode(Context context) {
        // setGpsMode and setGpsDevice write, and isGpsSupported, isGpsLayout, isGpsSet and
        // isGpsLocked read, this one is_gps_device key. It is separate from gps_model further
        // down.
        return getBoolean(context, "is_gps_device", false);
    }

    public static void setGpsMode(Context context, boolean gps) {
        put(context, "is_gps_device", gps);
    }

    public static void setGpsDevice(Context context, boolean gps) {
        setGpsMode(context, gps);
    }

    public static boolean isGpsSupported(Context context) {
        return isGpsMode(context);
    }

    public static boolean isGpsLayout(Context context) {
        return isGpsMode(context);
    }

    public static boolean isGpsSet(Context context) {
        return isGpsMode(context);
    }

    public static boolean isGpsLocked(Context context) {
        return isGpsMode(context);
    }

    // ---- firmware upgrade records

    /** "package&versionCode&x&downloadPath&note". */
    public static void saveFirmwareInfo(Context context, String info) {
        // The whole record is kept as one string under dev_upgrade_info. getUpgradeInfo,
        // getLocalFirmwareInfo and getDevUpgradeInfo all read it back unchanged.
        put(context, "dev_upgrade_info", info);
    }

    public static String getFirmwareInfo(Context context) {
        return getString(context, "dev_upgrade_info");
    }

    public static String getUpgradeInfo(Context context) {
        return getFirmwareInfo(context);
    }

    public static String getLocalFirmwareInfo(Context context) {
        return getFirmwareInfo(context);
    }

    public static String getDevUpgradeInfo(Context context) {
        return getFirmwareInfo(context);
    }

    /** "versionCode&dismissed". */
    public static String getDevUpgradeDialogInfo(Context context) {
        return getString(context, "dev_upgrade_dialog_info");
    }

    public static void setDevUpgradeDialogInfo(Context context, String info) {
        // setLocalFirmwareInfo and saveUpgradeState also write here, and getUpgradeState reads
        // here. This is dev_upgrade_dialog_info, not the dev_upgrade_info record.
        put(context, "dev_upgrade_dialog_info", info);
    }

    public static void setLocalFirmwareInfo(Context context, String info) {
        setDevUpgradeDialogInfo(context, info);
    }

    public static String getUpgradeState(Context context) {
        return getDevUpgradeDialogInfo(context);
    }

    public static void saveUpgradeState(Context context, String info) {
        setDevUpgradeDialogInfo(context, info);
    }

    /** Epoch seconds when a firmware upgrade was started ("dev_upgrade_start_time_1"). */
    public static int getLastUpgradeTime(Context context) {
        // An int holds epoch seconds but not epoch milliseconds, which already exceed
        // 2,147,483,647. An unset key reads as 0. getStartTime and getLastRecordTime forward here.
        return getInt(context, "dev_upgrade_start_time_1", 0);
    }

    public static int getStartTime(Context context) {
        return getLastUpgradeTime(context);
    }

    public static int getLastRecordTime(Context context) {
        return getLastUpgradeTime(context);
    }

    public static int getLastRestoreTime(Context context) {
        // dev_restore_time defaults to 0, and getEndTime returns this same value.
        return getInt(context, "dev_restore_time", 0);
    }

    public static int getEndTime(Context context) {
        return getLastRestoreTime(context);
    }

    // ---- home screen slides

    public static String getSlidesCache(Context context) {
        // An absent cache reads as "", and getBannerCache returns the same value.
        return getString(context, "slides_cache");
    }

    public static void saveSlidesCache(Context context, String slides) {
        put(context, "slides_cache", slides);
    }

    public static String getBannerCache(Context context) {
        return getSlidesCache(context);
    }

    public static int getAppFlag(Context context) {
        return getInt(context, "app_flag", 0);
    }

    // ---- Wi-Fi joining

    /** 1 = join in system settings, 3 = join as hidden network; "wifi_connect_type". */
    public static Integer getConnectType(Context context) {
        // An unset key reads as 2. getConnectMode and getWifiConnectType unbox this same Integer.
        return getInt(context, "wifi_connect_type", 2);
    }

    public static int getConnectMode(Context context) {
        return getConnectType(context);
    }

    public static int getWifiConnectType(Context context) {
        return getConnectType(context);
    }

    public static Integer getNetworkMode(Context context) {
        return getInt(context, "network_mode", 0);
    }

    public static Integer getRssiThreshold(Context context) {
        // rssi_value reads as 70 until something stores another number.
        return getInt(context, "rssi_value", 70);
    }

    public static boolean isShowRssi(Context context) {
        return getBoolean(context, "is_show_rssi", false);
    }

    public static boolean isSupported(Context context) {
        // isSupported is an alias that returns the is_show_rssi flag.
        return isShowRssi(context);
    }

    public static boolean isWifiConnected(Context context) {
        // Reads the phone's live link state rather than any stored key. A null result for the
        // Wi-Fi network gives false, and so does a Wi-Fi network that exists but is not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    // ---- test / debug switches

    /** Auto test: the app starts at device scanning and returns there ("auto_test"). */
    public static int getAutoTest(Context context) {
        // auto_test defaults to 0. getAutoTestMode, getScanMode and getStartType all return this
        // value.
        return getInt(context, "auto_test", 0);
    }

    public static void setAutoTest(Context context, int mode) {
        put(context, "auto_test", mode);
    }

    public static int getAutoTestMode(Context context) {
        return getAutoTest(context);
    }

    public static int getScanMode(Context context) {
        return getAutoTest(context);
    }

    /** The auto-test value again: 1 (the new debug screen) tests in the preview, 2 (the old one) in TestActivity. */
    public static Integer getStartType(Context context) {
        return getAutoTest(context);
    }

    public static int getPreviewModel(Context context) {
        return getInt(context, "preview_model", 0);
    }

    public static int getPreModel(Context context) {
        // pre_model defaults to 1, while preview_model above defaults to 0. They are separate
        // keys.
        return getInt(context, "pre_model", 1);
    }

    public static int getLiveCache(Context context) {
        // live_cache, file_cache and network_cache are separate keys, each reading 300 when unset.
        return getInt(context, "live_cache", 300);
    }

    public static int getFileCache(Context context) {
        return getInt(context, "file_cache", 300);
    }

    public static int getNetworkCache(Context context) {
        return getInt(context, "network_cache", 300);
    }

    /** Item-title translation: 0 = the app localises titles, 1 = the device's own text. */
    public static int getSetItemTranslation(Context context) {
        // getTranslation, getLanguageType, getLanguageMode and getCameraType all return this same
        // set_item_translation value.
        return getInt(context, "set_item_translation", 0);
    }

    public static int getTranslation(Context context) {
        return getSetItemTranslation(context);
    }

    public static int getLanguageType(Context context) {
        return getSetItemTranslation(context);
    }

    public static Integer getLanguageMode(Context context) {
        return getSetItemTranslation(context);
    }

    public static Integer getCameraType(Context context) {
        return getSetItemTranslation(context);
    }

    // ---- player and decoding

    /** 0 = hardware decoding, other values software ("codec_model"). */
    public static int getCodecModel(Context context) {
        // setDecodeMode and setDecodeModel write, and getDecodeMode, getDecoderType and
        // getDecodeModel read, this single codec_model key.
        return getInt(context, "codec_model", 0);
    }

    public static void setCodecModel(Context context, int model) {
        put(context, "codec_model", model);
    }

    public static Integer getDecodeMode(Context context) {
        return getCodecModel(context);
    }

    public static void setDecodeMode(Context context, int model) {
        setCodecModel(context, model);
    }

    public static int getDecoderType(Context context) {
        return getCodecModel(context);
    }

    public static int getDecodeModel(Context context) {
        return getCodecModel(context);
    }

    public static void setDecodeModel(Context context, Integer model) {
        // The Integer argument is unboxed when passed to setCodecModel, so a null model throws
        // NullPointerException rather than clearing the key.
        setCodecModel(context, model);
    }

    public static Integer getMaxCachedDuration(Context context) {
        // max_cached_duration reads as 3000 until set.
        return getInt(context, "max_cached_duration", 3000);
    }

    public static Integer getFastPlayMode(Context context) {
        return getInt(context, "fast_play_mode", 0);
    }

    /** Player used for playback over HTTP ("back_play_model"). */
    public static int getBackPlayModel(Context context, int defValue) {
        // Here the caller supplies the default, so two callers can see different values while the
        // key is unset. getHttpPlayer forwards with the same default.
        return getInt(context, "back_play_model", defValue);
    }

    public static void setBackPlayModel(Context context, int model) {
        put(context, "back_play_model", model);
    }

    public static int getHttpPlayer(Context context, int defValue) {
        return getBackPlayModel(context, defValue);
    }

    public static void setHttpPlayer(Context context, int model) {
        setBackPlayModel(context, model);
    }

    public static void setPlayerError(Context context, int error) {
        put(context, "player_error", error);
    }

    public static boolean isAutoPauseEnabled(Context context) {
        return getBoolean(context, "auto_pause", false);
    }

    // ---- overlays

    public static boolean isShowHud(Context context) {
        // is_show_hud defaults to false. isHudVisible and isHudShown return the same flag.
        return getBoolean(context, "is_show_hud", false);
    }

    public static boolean isHudVisible(Context context) {
        return isShowHud(context);
    }

    public static boolean isHudShown(Context context) {
        return isShowHud(context);
    }

    public static boolean isShowNetworkSpeed(Context context) {
        // show_network_speed defaults to false. The four getters below all return this same flag.
        return getBoolean(context, "show_network_speed", false);
    }

    public static boolean isWifiSpeedVisible(Context context) {
        return isShowNetworkSpeed(context);
    }

    public static boolean isWifiSpeedShown(Context context) {
        return isShowNetworkSpeed(context);
    }

    public static boolean shouldShowWifiSpeed(Context context) {
        return isShowNetworkSpeed(context);
    }

    public static boolean isWifiSpeedEnabled(Context context) {
        return isShowNetworkSpeed(context);
    }

    public static boolean isGpsViewVisible(Context context) {
        // gps_view_visible defaults to true, so it reads true until false is stored.
        // setGpsViewShown writes, and isGpsViewShown and shouldShowGpsView read, this same key.
        return getBoolean(context, "gps_view_visible", true);
    }

    public static void setGpsViewVisible(Context context, boolean visible) {
        put(context, "gps_view_visible", visible);
    }

    public static boolean isGpsViewShown(Context context) {
        return isGpsViewVisible(context);
    }

    public static void setGpsViewShown(Context context, boolean visible) {
        setGpsViewVisible(context, visible);
    }

    public static boolean shouldShowGpsView(Context context) {
        return isGpsViewVisible(context);
    }

    // ---- maps and GPS model (app settings)

    /** 1 = AMap, 3 = Google maps. */
    public static Integer getMapType(Context context) {
        // An unset key reads as 1. getMapSelect unboxes the same value.
        return getInt(context, "map_type", 1);
    }

    public static int getMapSelect(Context context) {
        return getMapType(context);
    }

    public static boolean isGpsModelEnabled(Context context) {
        // gps_model defaults to true and is separate from is_gps_device. setGpsModel and
        // isGpsModel forward here.
        return getBoolean(context, "gps_model", true);
    }

    public static void setGpsModelEnabled(Context context, boolean enabled) {
        put(context, "gps_model", enabled);
    }

    public static boolean isGpsModel(Context context) {
        return isGpsModelEnabled(context);
    }

    public static void setGpsModel(Context context, boolean enabled) {
        setGpsModelEnabled(context, enabled);
    }

    // ---- phone information for feedback

    public static String getImei(Context context) {
        // Returns Settings.Secure.ANDROID_ID from the content resolver on each call. It is not
        // read from or saved to the preferences file.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCustomInfo(Context context) {
        // Joins package and firmware version with an underscore, e.g. "abc" and "1.0" give
        // "abc_1.0".
        return getDevicePackage(context) + "_" + getFirmwareVersion(context);
    }

    public static String getOsInfo(Context context) {
        // No separator is added: release "13" gives "Android13".
        return "Android" + Build.VERSION.RELEASE;
    }

    /** Kotlin-style companion used as CameraUtils.Companion.getInstance(). */
    public static final class Companion {
        /**
         * Returns the instance it is called on, so the call chain always ends at the shared
         * Companion field.
         */
        public Companion getInstance() {
            return this;
        }

        public boolean isPhoto(String path) {
            // toLowerCase uses the default locale, and a null path throws NullPointerException.
            // Only the ending is checked: "a/IMG_1.JPG" gives true, while "a.jpg.mp4" gives false.
            String lower = path.toLowerCase();
            return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
        }
    }
}
