package config;

/** Which app this build is; it decides the name of the app's folder on external storage. */
public final class AppConfig {

    /** ACTION_CAM: "ActionCam"; DASH_CAM: the app's own name; VR_CAM: "VRCam". */
    public enum AppType { ACTION_CAM, DASH_CAM, VR_CAM }

    public static AppType appType = AppType.DASH_CAM;

    public static AppType getAppType() {
        return appType;
    }
}
