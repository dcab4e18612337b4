package androidx.fragment.app;

import com.selnelor.cameralib.device.bean.CommCapability;

import java.util.List;

/**
 * String joins and the settings-list builder step.
 */
public final class a_2 {

    /** Adds the finished capability to the list and starts the next one with the given key. */
    public static CommCapability c(List<CommCapability> capabilities, CommCapability previous, String key) {
        capabilities.add(previous);
        CommCapability next = new CommCapability();
        next.setKey(key);
        return next;
    }

    public static String d(String first, String second, String third) {
        return first + second + third;
    }

    public static String e(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
