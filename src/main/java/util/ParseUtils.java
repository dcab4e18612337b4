package util;

import android.content.Context;

import com.prirolix.mapoper.Bean.DevGpsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Parsing helpers for camera data: GPS track lines and setting value labels. */
public final class ParseUtils {

    /**
     * Parses one GPS line, optionally prefixed "Pos=":
     * time,latitude,longitude[,altitude,speed,gsensorY,satellites,position]. time is
     * yyyyMMddHHmmss (local time) or epoch milliseconds; or the camera's NMEA RMC sentence (see
     * parseRmc). Returns null for lines that do not parse.
     */
    public static DevGpsBean parseGpsLine(String line) {
        if (line == null) {
            return null;
        }
        String text = line.trim();
        if (text.startsWith("Pos=")) {
            text = text.substring(4);
        }
        if (text.startsWith("$GPRMC") || text.startsWith("$GNRMC")) {
            return parseRmc(text.split(","));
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

    /**
     * The camera's NMEA RMC sentence: $GPRMC,hhmmss.ss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddMMyy,...
     * (UTC). Speed is kept in km/h and the course as position; a fix not marked valid (A) is null.
     */
    static DevGpsBean parseRmc(String[] f) {
        if (f.length < 10 || !"A".equals(f[2])) {
            return null;
        }
        try {
            SimpleDateFormat utc = new SimpleDateFormat("ddMMyyHHmmss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            DevGpsBean bean = new DevGpsBean();
            bean.setTime(utc.parse(f[9] + f[1].substring(0, 6)).getTime());
            bean.setLatitude(degrees(f[3], 2) * ("S".equals(f[4]) ? -1 : 1));
            bean.setLongitude(degrees(f[5], 3) * ("W".equals(f[6]) ? -1 : 1));
            bean.setSpeed(f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 1.852f);
            bean.setPosition(f[8].isEmpty() ? 0 : Float.parseFloat(f[8]));
            return bean;
        } catch (NumberFormatException | ParseException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** "ddmm.mmmm" (or "dddmm.mmmm") as decimal degrees. */
    private static double degrees(String value, int degDigits) {
        return Integer.parseInt(value.substring(0, degDigits)) + Double.parseDouble(value.substring(degDigits)) / 60;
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
