package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Stores the map chosen ("map_type", read by getMapType/getMapSelect).
 */
public final class MapSelectChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public MapSelectChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.put(preference.getContext(), "map_type", value);
        return true;
    }
}
