package util;

import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import app.ContextProvider;

/**
 * Capability checks on the connected camera (the original kept them beside its date helpers).
 */
public final class DateUtil {

    /**
     * Copying to the SD card is a move from the camera's internal eMMC storage, so only eMMC
     * cameras (stream types 2 and 4, stored as "is_emmc_camera") offer it.
     */
    public static boolean supportsCopyToSd() {
        return CameraUtils.isEmmcDevice(ContextProvider.get());
    }

    public static boolean isCopySupported() {
        return supportsCopyToSd();
    }

    /**
     * The camera-side copy reports no progress, so on cameras that copy (eMMC) the dialog shows
     * an estimated one.
     */
    public static boolean shouldSimulateProgress() {
        return supportsCopyToSd();
    }

    /**
     * The SD card info can be drawn: it was read, its state is 0 or 1, the total is positive and
     * the free space not negative (the same rule the eMMC row applies to its own info).
     */
    public static boolean isSdInfoValid() {
        SdInfo info = Utility.cameraDevice == null ? null : Utility.cameraDevice.sdCardInfo;
        return info != null && (info.getSdState() == 0 || info.getSdState() == 1)
                && info.getSdtotalspace() > 0 && info.getSdfreespace() >= 0;
    }

    public static boolean isSdAvailable() {
        return isSdInfoValid();
    }

    /**
     * HimDvr firmware from version 111 on stamps its own time into the picture, so the phone
     * clock over the preview is hidden (111 is the HimDvr firmware line the player also checks).
     */
    public static boolean shouldHideClock(String packageName, int versionCode) {
        return packageName != null && packageName.startsWith("him") && versionCode >= 111;
    }

    public static boolean hidesClock(String packageName, int versionCode) {
        return shouldHideClock(packageName, versionCode);
    }

    /** The old HimDvr package naming ("him." rather than "himd."/"hime."). */
    public static boolean shouldDelayOverlay(String packageName) {
        return packageName != null && packageName.startsWith("him.");
    }

    public static boolean isLegacyPackage(String packageName) {
        return shouldDelayOverlay(packageName);
    }
}
