/*
 * Saves the GPS switch state to CameraUtils and marks that the user has set it.
 */
package com.taldeza.dv.activitys.appsettings;

import android.preference.Preference;

import com.selnelor.cameralib.utils.CameraUtils;

public final class GpsSwitchChangeListener implements Preference.OnPreferenceChangeListener {
    public final AppPreferActivity.AppPreferFragment fragment;

public GpsSwitchChangeListener(AppPreferActivity.AppPreferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Only "true", in any letter case, parses as true; any other text reads as false.
        boolean isChecked = Boolean.parseBoolean(obj.toString());
        CameraUtils.setGpsModelEnabled(fragment.getActivity(), isChecked);
        // Records on every change that the GPS model was chosen explicitly.
        CameraUtils.putValue(fragment.getActivity(), "has_Set_gps_model", true);
        fragment.gpsSwitchPref.setChecked(isChecked);
        // Returning true also lets the framework store the checked state itself.
        return true;
    }
}
