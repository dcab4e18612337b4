package androidx.fragment.app;

import android.content.Context;
import android.util.Log;

import com.selnelor.cameralib.device.bean.CommCapability;

/** Log and setting-item helpers. */
public final class SettingItemsAndLog {

    /** Sets the item's title from a string resource and its change-listener flag. */
    public static void setTitleAndListener(Context context, int titleRes, CommCapability capability, boolean changeListener) {
        capability.setTitle(context.getString(titleRes));
        capability.setSetChangeListener(changeListener);
    }

    /** Logs prefix + value. */
    public static void logConcat(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }
}
