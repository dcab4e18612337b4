package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Stores the GPS signal kind ("debug_item_gps_rssi").
 */
public final class GpsRssiChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public GpsRssiChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.put(preference.getContext(), "debug_item_gps_rssi", value);
        return true;
    }
}
