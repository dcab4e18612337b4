package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Stores the small-frame type ("debug_item_small_frame").
 */
public final class SmallFrameChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public SmallFrameChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.put(preference.getContext(), "debug_item_small_frame", value);
        return true;
    }
}
