/*
 * Helpers for joining text and ints, filling a FileDir and checking a path on disk. The methods
 * that return a StringBuilder hand back an unfinished buffer for further appends.
 * appendNumberAndSuffix and appendFour change the caller's builder in place.
 */
package androidx.activity;

import android.content.Context;

import com.selnelor.cameralib.device.bean.FileDir;

import java.io.File;

/** String, file and FileDir helpers. */
public final class StringsAndFiles {

    public static String concatNumber(String prefix, int value) {
        return prefix + value;
    }

    public static String appendNumberAndSuffix(StringBuilder builder, int value, String suffix) {
        // This mutates the caller's builder, and the returned string is a snapshot that later
        // appends do not change; for example, a builder holding "n=" with 3 and "px" gives
        // "n=3px".
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder builderOfTwo(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        return builder;
    }

    public static StringBuilder builderOfFive(String first, String second, String third, String fourth, String fifth) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        builder.append(fifth);
        return builder;
    }

    /** Sets the note name from a string resource, the folder name and the number. */
    public static void fillFileDir(Context context, int noteRes, FileDir dir, String dirName, int num) {
        // getString resolves noteRes for the context's current configuration and throws
        // Resources.NotFoundException for an unknown id.
        dir.setDirNoteName(context.getString(noteRes));
        dir.setDirName(dirName);
        dir.setNum(num);
    }

    public static void appendFour(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /** True when a file exists at the path. */
    public static boolean fileExists(String path) {
        // This is true for directories as well as regular files.
        return new File(path).exists();
    }
}
