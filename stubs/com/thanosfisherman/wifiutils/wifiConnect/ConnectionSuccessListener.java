// Stand-in for WifiUtils' connection listener (not served): told once, on the main looper,
// whether the join succeeded.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
