// Stand-in for WifiUtils' join error codes (not served): the reasons the stand-in WifiUtils
// can give for a failed join.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    /** The scan for the network could not be started. */
    COULD_NOT_SCAN,
    /** The network was not among the scan results. */
    DID_NOT_FIND_NETWORK_BY_SCANNING,
    /** The supplicant reported an authentication error (wrong key). */
    AUTHENTICATION_ERROR_OCCURRED,
    /** The phone was not on the network when the timeout ran out. */
    TIMEOUT_OCCURRED,
    /** Wi-Fi could not be enabled, or the network could not be added or enabled. */
    COULD_NOT_CONNECT
}
