// Stand-in for WifiUtils' remove listener (not served): told on the main looper whether the
// saved network was removed.
package com.thanosfisherman.wifiutils.wifiRemove;

public interface RemoveSuccessListener {
    void success();

    void failed(RemoveErrorCode errorCode);
}
