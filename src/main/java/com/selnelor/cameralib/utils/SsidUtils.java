package com.selnelor.cameralib.utils;

import android.content.Context;
import android.os.Build;

/**
 * SSID and file-name helpers. A Wi-Fi network counts as a dashcam when its SSID starts with one of
 * the prefixes in headList (the "wifi_head_list" setting; MessageService and WifiListManager load
 * it into the device object, see the report). The SSID may be in the double quotes WifiInfo gives it.
 */
public final class SsidUtils {
    public static String[] headList = {"fvDvr", "BelbeFen", "HimDvr"};

    public static boolean isDeviceSsid(String ssid) {
        if (ssid == null || headList == null) {
            return false;
        }
        ssid = removeQuotes(ssid);
        for (String prefix : headList) {
            if (prefix.length() > 0 && ssid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCameraWifi(String ssid) {
        return isDeviceSsid(ssid);
    }

    /** Removes the double quotes Android puts around an SSID: "\"abc\"" gives "abc". */
    public static String removeQuotes(String ssid) {
        if (ssid == null) {
            return null;
        }
        int length = ssid.length();
        if (length > 1 && ssid.charAt(0) == '"' && ssid.charAt(length - 1) == '"') {
            return ssid.substring(1, length - 1);
        }
        return ssid;
    }

    public static String formatSsid(String ssid) {
        return removeQuotes(ssid);
    }

    public static String normalize(String ssid) {
        return removeQuotes(ssid);
    }

    public static String normalizeSsid(String ssid) {
        return removeQuotes(ssid);
    }

    public static String stripQuotes(String ssid) {
        return removeQuotes(ssid);
    }

    public static String toDeviceName(String ssid) {
        return removeQuotes(ssid);
    }

    public static String getSsid(String ssid) {
        return removeQuotes(ssid);
    }

    /** The part after the last '/': "http://h/a/b.bin" gives "b.bin". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String fileNameOf(String path) {
        return getFileName(path);
    }

    public static String extractFileName(String path) {
        return getFileName(path);
    }

    public static String normalizeName(String path) {
        return getFileName(path);
    }

    /** .ts clips must be transcoded to mp4 before sharing or editing. */
    public static boolean isTsFile(Context context, String path) {
        return path != null && path.toLowerCase().endsWith(".ts");
    }

    public static boolean needsTranscode(Context context, String path) {
        return isTsFile(context, path);
    }

    public static boolean isFileReady(Context context, String path) {
        return isTsFile(context, path);
    }

    /** Android 10 (Q) and later save to the gallery through MediaStore. */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isSaveToAlbum() {
        return isAndroidQ();
    }

    public static boolean isMediaStoreRequired() {
        return isAndroidQ();
    }
}
