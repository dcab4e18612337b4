package com.taldeza.dv.app;

import android.app.Application;

/**
 * The application class. It only holds process-wide screen flags that the screens set.
 */
public class DashCamApp extends Application {

    /** Set while the album shows a device's files, cleared in local mode and around permission requests. */
    public static boolean backgroundCheck;

    /** Set when the user exits from the device list, cleared when the device list is created. */
    public static boolean exiting;

    /** True when the photo viewer is a normal playback, false when opened from the main screen. */
    public static boolean isNormalMode;

    /** True when playback streams the files from the camera, false when it plays local copies. */
    public static boolean isRemotePlayback;

    /** Set when the live preview is shown, cleared when the scan screen resumes. */
    public static boolean isPreviewing;
}
