package wifi;

import android.util.Log;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

/** The settings screen's rejoin of the camera network: the outcome is only logged. */
public final class ConnectCallback implements ConnectionSuccessListener {
    @Override
    public void success() {
        Log.d("ConnectCallback", "camera Wi-Fi joined");
    }

    @Override
    public void failed(ConnectionErrorCode errorCode) {
        Log.w("ConnectCallback", "camera Wi-Fi join failed: " + errorCode);
    }
}
