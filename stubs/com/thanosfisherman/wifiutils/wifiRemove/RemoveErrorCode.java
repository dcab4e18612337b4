// Stand-in for WifiUtils' remove error codes (not served).
package com.thanosfisherman.wifiutils.wifiRemove;

public enum RemoveErrorCode {
    /** No saved network has the SSID. */
    COULD_NOT_FIND_NETWORK,
    /** No WifiManager, or WifiManager.removeNetwork() refused. */
    COULD_NOT_REMOVE
}
