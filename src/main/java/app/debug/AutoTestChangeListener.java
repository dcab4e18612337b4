package app.debug;

import androidx.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

import settings.AppSettings;

/**
 * Stores the auto-test choice ("auto_test", 0 = off) and sets the in-memory test flag the same
 * way, as the old debug screen does.
 */
public final class AutoTestChangeListener implements Preference.OnPreferenceChangeListener {

    public final DebugSettingsFragment fragment;

    public AutoTestChangeListener(DebugSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // List entry values are text; the store keeps the int the getters read.
        int value = Integer.parseInt((String) newValue);
        CameraUtils.setAutoTest(preference.getContext(), value);
        AppSettings.testMode = value != 0;
        return true;
    }
}
