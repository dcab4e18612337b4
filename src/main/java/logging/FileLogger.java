package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: the two-argument methods print to logcat, the file variants append a
 * timestamped line to a file in the log folder chosen by init(Context).
 */
public final class FileLogger {
    private static final String LOG_FILE_NAME = "log.txt";

    public static boolean writeLogEnabled = true;
    public static boolean testLogEnabled = true;
    public static boolean printLogEnabled = true;

    private static String logDir;

    private FileLogger() {
    }

    /** The log folder is "log" under the app's external files dir, or under its files dir. */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logDir = dir.getAbsolutePath();
    }

    /** The log folder, or null before init(Context). */
    public static String getLogDir() {
        return logDir;
    }

    public static String getLogDirectory() {
        return getLogDir();
    }

    public static String getLogPath() {
        return getLogDir();
    }

    /** The file the one-argument variants write to, or null before init(Context). */
    public static String getLogFilePath() {
        return logDir == null ? null : logDir + File.separator + LOG_FILE_NAME;
    }

    // logcat

    public static void log(String tag, String msg) {
        if (printLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void printLog(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (printLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logEvent(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (printLogEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (printLogEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    // files

    /** Appends "time tag: msg" to fileName in the log folder. Nothing is written before init. */
    public static synchronized void log(String tag, String msg, String fileName) {
        if (!writeLogEnabled || logDir == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(logDir, fileName), true);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("FileLogger", "write " + fileName + " failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void logToFile(String tag, String msg, String fileName) {
        log(tag, msg, fileName);
    }

    public static void writeLog(String tag, String msg, String fileName) {
        log(tag, msg, fileName);
    }

    public static void writeToFile(String tag, String msg, String fileName) {
        log(tag, msg, fileName);
    }

    public static void write(String tag, String msg, String fileName) {
        log(tag, msg, fileName);
    }

    public static void appendLog(String tag, String msg, String fileName) {
        log(tag, msg, fileName);
    }

    /** One-argument variants: a line in the general log file (getLogFilePath()). */
    public static void log(String msg) {
        log("FileLogger", msg, LOG_FILE_NAME);
    }

    public static void writeLog(String msg) {
        log(msg);
    }

    public static void appendLog(String msg) {
        log(msg);
    }
}
