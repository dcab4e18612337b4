package device;

import android.content.Context;

/**
 * Set-up tied to the camera. init(Context) runs once after the privacy consent; init(Context,
 * String) runs when a camera has reported its firmware package name. It keeps the application
 * context and the package name of the camera last connected.
 */
public final class DeviceInitializer {

    public static Context appContext;
    public static String devicePackage;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context, String packageName) {
        init(context);
        devicePackage = packageName;
    }
}
