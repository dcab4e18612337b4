package protocol;

public final class ProtocolState {
    /** Protocol name picked from the SSID prefix, e.g. "fvDvr", "BelbeFen", "HimDvr". */
    public static String current;
}
