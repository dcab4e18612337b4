package androidx.appcompat.widget;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.selnelor.cameralib.utils.Utility;

import java.io.File;

/**
 * Wi-Fi helper of the album and players: the SSID of the camera the phone is joined to, and where
 * a camera file's thumbnail is cached (<storage>/cache/<ssid>/thm/, cleared per camera by
 * FileListManager.deleteFilesAndGetSize("cache/" + ssid)).
 */
public final class WifiThumbnailPaths {

    public final Context context;

    public WifiThumbnailPaths(Context context) {
        this.context = context.getApplicationContext();
    }

    /** SSID of the current Wi-Fi network without the surrounding quotes. */
    public final String currentSsid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Local cache file for the thumbnail at url, named after the url's file part. */
    public final String thumbnailCachePath(String url) {
        File base = Utility.storageDir != null ? Utility.storageDir : context.getFilesDir();
        File dir = new File(base, "cache/" + currentSsid() + "/thm");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return new File(dir, name).getAbsolutePath();
    }
}
