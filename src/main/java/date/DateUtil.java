package date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Turns the date text of camera file names and lists into epoch milliseconds. */
public final class DateUtil {

    /** Epoch milliseconds of text read with pattern, or 0 when the text does not parse. */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    public static long parse(String text, String pattern) {
        return parseTime(text, pattern);
    }
}
