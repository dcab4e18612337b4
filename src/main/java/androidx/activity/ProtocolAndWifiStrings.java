package androidx.activity;

import app.camera.CameraDevice;

/** String helpers. */
public final class ProtocolAndWifiStrings {

    /** True when the device's current protocol is the one named, e.g. "HimDvr" or "nortano". */
    public static boolean isProtocol(CameraDevice device, String name) {
        return device.getStreamProtocol().getProtocolName().equals(name);
    }

    public static String appendTwoToString(StringBuilder builder, String second, String third) {
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /** Name of a Wi-Fi security type: 1 WEP, 2 WPA, 3 no password. */
    public static String securityTypeName(int securityType) {
        switch (securityType) {
            case 1:
                return "WIFICIPHER_WEP";
            case 2:
                return "WIFICIPHER_WPA";
            case 3:
                return "WIFICIPHER_NOPASS";
            default:
                return String.valueOf(securityType);
        }
    }
}
