// Stand-in for WifiUtils' disconnect listener (not served): told on the main looper whether
// the disconnect was accepted.
package com.thanosfisherman.wifiutils.wifiDisconnect;

public interface DisconnectionSuccessListener {
    void success();

    void failed(DisconnectionErrorCode errorCode);
}
