package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds the camera's RTC time ("yyyy-MM-dd HH:mm:ss") in a device reply. */
public final class ActivityGuard {
    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /** The first time in the reply, or null when it holds none. */
    public static String parseTime(String reply) {
        if (reply == null) {
            return null;
        }
        Matcher matcher = TIME.matcher(reply);
        return matcher.find() ? matcher.group() : null;
    }

    public static String extractTime(String reply) {
        return parseTime(reply);
    }
}
