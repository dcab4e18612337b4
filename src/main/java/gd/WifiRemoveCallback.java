package gd;

/** Held by CameraDevice.mediaSession; nothing calls it. */
public final class WifiRemoveCallback {
}
