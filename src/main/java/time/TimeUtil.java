package time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Formats epoch milliseconds for file lists and logs. */
public final class TimeUtil {

    /** With a null pattern the time is written as "yyyy-MM-dd HH:mm:ss". */
    public static String format(long millis, String pattern) {
        String p = pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(p, Locale.US).format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** With a null pattern only the day is written, "yyyy-MM-dd" (the album's date headers). */
    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern != null ? pattern : "yyyy-MM-dd");
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
