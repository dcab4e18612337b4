package platform;

/** Chip platform of the cameras the app talks to; it decides the idle work-state name. */
public final class PlatformConfig {

    /** STATEMNG: state names "STATEMNG_*"; WORK_STATE: state names "WORK_STATE_*". */
    public enum Platform { STATEMNG, WORK_STATE }

    public static Platform platform = Platform.STATEMNG;

    public static Platform getPlatform() {
        return platform;
    }
}
