/*
 * Process-wide static state for the camera library: a shared CameraDevice, a SingleValueHolder
 * created with 3, file lists with a selection, a ready flag, the application context and the
 * storage directory. initStorage records the context and picks the storage root the first time it
 * runs. That root is a folder on external storage named by the app type, or the app's internal
 * files directory when external storage is not mounted.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.os.Environment;

import app.camera.CameraDevice;

import com.amap.api.col._3sl.SingleValueHolder;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.FileItem;

import config.AppConfig;

import enums.EnumOrdinal;

import java.io.File;
import java.util.ArrayList;

public final class Utility {

    public static final CameraDevice cameraDevice = new CameraDevice();
    public static final SingleValueHolder threadPool = new SingleValueHolder(3);
    public static ArrayList<FileItem> fileItems = null;
    public static ArrayList<Integer> fileIndexes = null;
    public static boolean isReady = false;
    public static ArrayList<FileItem> selectedFiles = null;
    public static Context appContext;
    public static File storageDir = null;

    public static void initStorage(Context context) {
        appContext = context;

        // storageDir is chosen only while it is null, so later calls just refresh appContext.
        if (storageDir == null) {
            String exStorageState = Environment.getExternalStorageState();
            g_2.l("Utility", "exStorageState = " + exStorageState);
            if (exStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File exDir = Environment.getExternalStorageDirectory();
                File storageFile;
                // The folder name depends on the app type
                switch (EnumOrdinal.ordinal(AppConfig.getAppType())) {
                    case 0:
                        storageFile = new File(exDir, "ActionCam");
                        break;
                    case 1:
                        storageFile = new File(exDir, context.getString(R.string.aigz_app_name));
                        break;
                    case 2:
                        storageFile = new File(exDir, "VRCam");
                        break;
                    default:
                        storageFile = new File(exDir, "ActionCam");
                        break;
                }
                if (!storageFile.exists()) {
                    boolean ret = storageFile.mkdir();
                    // A failed mkdir is only logged, and storageDir is still set to that folder.
                    if (!ret) {
                        g_2.l("Utility", storageFile.getAbsolutePath() + " mkdir() failed");
                    }
                }
                storageDir = storageFile;
            } else {
                // Internal storage is the fallback whenever the state is anything other than
                // mounted.
                storageDir = context.getFilesDir();
            }

        }
    }
}
