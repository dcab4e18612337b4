package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selnelor.cameralib.utils.SsidUtils;
import com.taldeza.dv.aigz.R;

import settings.AppSettings;

/**
 * Registered by the playback and camera-album screens for Wi-Fi network changes. When the phone
 * is no longer on a camera network, it says so and closes the screen, since nothing on it works
 * without the camera. release() detaches it from the screen before unregistering.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    /** Set by the album screen; declares no callbacks. */
    public interface Listener {
    }

    public Activity activity;
    public Listener listener;

    public WifiStateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity host = activity;
        if (host == null || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        if (!SsidUtils.isCameraWifi(ssid)) {
            Log.w("WifiStateReceiver", "camera Wi-Fi lost, now on " + ssid);
            AppSettings.showToast(host.getApplicationContext(), host.getString(R.string.connect_disconnect));
            host.finish();
        }
    }

    public void release() {
        activity = null;
        listener = null;
    }
}
