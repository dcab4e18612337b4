package wifi;

import android.util.Log;

import com.thanosfisherman.wifiutils.wifiRemove.RemoveErrorCode;
import com.thanosfisherman.wifiutils.wifiRemove.RemoveSuccessListener;

/** Forgetting the camera network before the offline map opens: the outcome is only logged. */
public final class WifiRemoveCallback implements RemoveSuccessListener {
    @Override
    public void success() {
        Log.d("WifiRemoveCallback", "camera network forgotten");
    }

    @Override
    public void failed(RemoveErrorCode errorCode) {
        Log.w("WifiRemoveCallback", "camera network not forgotten: " + errorCode);
    }
}
