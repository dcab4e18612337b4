package gd;

/** Held by CameraDevice.wifiRemoveCallback; nothing calls it. */
public final class WifiRemoveCallback {
}
