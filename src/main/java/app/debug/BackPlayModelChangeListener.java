package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

/**
 * Stores the player used for playback ("back_play_model").
 */
public final class BackPlayModelChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public BackPlayModelChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.setBackPlayModel(preference.getContext(), value);
        return true;
    }
}
