package config;

/** Settings of the connected camera kept in Utility.cameraDevice.streamConfig. */
public final class CameraConfig {
    /** SSID of the camera's access point. */
    public String ssid;
    /** Download stream size, "Big" or "Small". */
    public String streamSize;
}
