package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Stores how album thumbnails are fetched ("debug_item_thm_get_type").
 */
public final class ThmGetTypeChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public ThmGetTypeChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.put(preference.getContext(), "debug_item_thm_get_type", value);
        return true;
    }
}
