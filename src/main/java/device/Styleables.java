package device;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.Utility;

import app.capability.EeasytechProtocol;

/** Feature checks on the connected camera's attributes (eeasytech devices). */
public final class Styleables {

    /**
     * Firmware below version 108 can be upgraded unless the hardware is the 220 solution
     * ("亿智220方案"), whose hardware version names "220".
     */
    public static boolean isUpgradable(DeviceAttr attr) {
        return attr != null && attr.getVersionPackageName() != null
                && !attr.getVersionPackageName().contains("220");
    }

    public static boolean supportsUpgrade(DeviceAttr attr) {
        return isUpgradable(attr);
    }

    public static boolean isUpgradeSupported(DeviceAttr attr) {
        return isUpgradable(attr);
    }

    /** A device whose product tag names "lite" (like the "encrypted" tag read by the player). */
    public static boolean isLiteDevice(DeviceAttr attr) {
        return attr != null && attr.getProduct() != null && attr.getProduct().contains("lite");
    }

    /** The device reported a parking folder ("park" in its attributes reply). */
    public static boolean isParkingSupported(DeviceAttr attr) {
        DeviceApi protocol = Utility.cameraDevice.getStreamProtocol();
        return attr != null && protocol instanceof EeasytechProtocol && ((EeasytechProtocol) protocol).parkEnabled;
    }

    /**
     * Firmware goes to /mnt/card only for devices known to use it; nothing identifies them, so
     * every device gets the /mnt/sdcard upload path.
     */
    public static boolean usesCardPath(DeviceAttr attr) {
        return false;
    }
}
