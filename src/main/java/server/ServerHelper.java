package server;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context for the firmware-upload screen's server work; the upload screen
 * calls init before it prepares the firmware file.
 */
public final class ServerHelper {
    public static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }
}
