package androidx.fragment.app;

import com.selnelor.cameralib.device.bean.CommCapability;

import java.util.List;

/**
 * String joins and the settings-list builder step.
 */
public final class SettingsListAndStrings {

    /** Adds the finished capability to the list and starts the next one with the given key. */
    public static CommCapability addAndStartNext(List<CommCapability> capabilities, CommCapability previous, String key) {
        capabilities.add(previous);
        CommCapability next = new CommCapability();
        next.setKey(key);
        return next;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendThreeToString(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
