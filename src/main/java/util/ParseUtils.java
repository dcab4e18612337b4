package util;

import android.content.Context;

import com.prirolix.mapoper.Bean.DevGpsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Parsing helpers for camera data: GPS track lines and setting value labels. */
public final class ParseUtils {

    /**
     * Parses one GPS line, optionally prefixed "Pos=":
     * time,latitude,longitude[,altitude,speed,gsensorY,satellites,position]. time is
     * yyyyMMddHHmmss (local time) or epoch milliseconds. Returns null for lines that do not parse.
     */
    public static DevGpsBean parseGpsLine(String line) {
        if (line == null) {
            return null;
        }
        String text = line.trim();
        if (text.startsWith("Pos=")) {
            text = text.substring(4);
        }
        String[] fields = text.split(",");
        if (fields.length < 3) {
            return null;
        }
        try {
            DevGpsBean bean = new DevGpsBean();
            bean.setTime(parseTime(fields[0].trim()));
            bean.setLatitude(Double.parseDouble(fields[1].trim()));
            bean.setLongitude(Double.parseDouble(fields[2].trim()));
            if (fields.length > 3) bean.setAltitude(Float.parseFloat(fields[3].trim()));
            if (fields.length > 4) bean.setSpeed(Float.parseFloat(fields[4].trim()));
            if (fields.length > 5) bean.setGsensorY(Float.parseFloat(fields[5].trim()));
            if (fields.length > 6) bean.setSatellites(Integer.parseInt(fields[6].trim()));
            if (fields.length > 7) bean.setPosition(Float.parseFloat(fields[7].trim()));
            return bean;
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    public static DevGpsBean parseGps(String line) {
        return parseGpsLine(line);
    }

    static long parseTime(String time) throws ParseException {
        if (time.length() == 14) {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
        }
        return Long.parseLong(time);
    }

    /**
     * The label shown for a setting value: the string resource named
     * "mstart_<key>_<value>" (lower case, non-alphanumerics as '_') when the app has one,
     * otherwise fallback.
     */
    public static String resolveNoteValue(String key, String value, Context context, String fallback) {
        if (context == null || key == null || value == null) {
            return fallback;
        }
        String name = ("mstart_" + key + "_" + value).toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }
}
