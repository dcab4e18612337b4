package util;

import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.Utility;

/**
 * Checks on the connected camera's state and firmware build (not dates: the name is the
 * obfuscation's). The live and test screens ask it whether the SD card reply can be drawn and
 * which HimDvr builds get the clock hidden or the RTC overlay.
 */
public final class DateUtil {

    /** The device's SD card reply is there, reports a card (state 2 is "no card") and a size. */
    public static boolean isSdInfoValid() {
        SdInfo info = Utility.mainLock == null ? null : Utility.mainLock.sdCardInfo;
        return info != null && info.getSdState() != 2 && info.getSdtotalspace() > 0;
    }

    public static boolean isSdAvailable() {
        return isSdInfoValid();
    }

    /**
     * HimDvr's own builds ("him" packages) that report a version: their picture carries the time,
     * so the screens hide the phone clock over it (and show the RTC test row in test mode).
     */
    public static boolean shouldHideClock(String pkg, int versionCode) {
        return pkg != null && pkg.startsWith("him") && versionCode > 0;
    }

    public static boolean hidesClock(String pkg, int versionCode) {
        return shouldHideClock(pkg, versionCode);
    }

    /**
     * The older HimDvr build naming, "himd." and "hime." (the two builds the sync loop gives
     * LOW_FPS_REC_TIME): these read the RTC through the overlay row.
     */
    public static boolean shouldDelayOverlay(String pkg) {
        return pkg != null && (pkg.startsWith("himd.") || pkg.startsWith("hime."));
    }

    public static boolean isLegacyPackage(String pkg) {
        return shouldDelayOverlay(pkg);
    }
}
