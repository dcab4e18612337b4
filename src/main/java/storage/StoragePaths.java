package storage;

import android.content.Context;

/**
 * The one folder firmware packages are downloaded to (background download, the upgrade screen's
 * download) and looked up in before an upgrade. Ends with "/" so a file name can be appended.
 */
public final class StoragePaths {

    public static String getFirmwareDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/Waycam/firmware/";
    }
}
