package com.selnelor.cameralib.utils;

import android.content.Context;

/** Generic read from the settings store CameraUtils writes. */
public final class PreferenceUtils {

    public static Object get(Context context, String key, Object defValue) {
        return CameraUtils.get(context, key, defValue);
    }
}
