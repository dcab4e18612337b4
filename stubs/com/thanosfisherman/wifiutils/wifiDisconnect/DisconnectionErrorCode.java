// Stand-in for WifiUtils' disconnect error codes (not served).
package com.thanosfisherman.wifiutils.wifiDisconnect;

public enum DisconnectionErrorCode {
    /** No WifiManager, or WifiManager.disconnect() refused. */
    COULD_NOT_DISCONNECT
}
