package util;

import android.util.Log;

import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiDisconnect.DisconnectionSuccessListener;

/** Leaving the camera network before the offline map opens: the outcome is only logged. */
public final class WifiDisconnectCallback implements DisconnectionSuccessListener {
    @Override
    public void success() {
        Log.d("WifiDisconnectCallback", "camera Wi-Fi left");
    }

    @Override
    public void failed(DisconnectionErrorCode errorCode) {
        Log.w("WifiDisconnectCallback", "camera Wi-Fi not left: " + errorCode);
    }
}
