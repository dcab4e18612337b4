/*
 * Saves the GPS model list choice to CameraUtils as an on/off flag.
 */
package com.taldeza.dv.activitys.appsettings;

import android.preference.Preference;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;

public final class GpsModelChangeListener implements Preference.OnPreferenceChangeListener {
    public final AppPreferActivity.AppPreferFragment fragment;
    public GpsModelChangeListener(AppPreferActivity.AppPreferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        g_2.l("AppPreferActivity", "lpGpsModel " + obj.toString());
        // "1" turns GPS on and any other number, e.g. "2", turns it off. A non-numeric value
        // throws NumberFormatException.
        boolean isOpen = Integer.parseInt(obj.toString()) == 1;
        CameraUtils.setGpsModelEnabled(fragment.getActivity(), isOpen);
        fragment.gpsModelListPref.setValue(obj.toString());
        // False stops the framework from storing the value, so setValue above is what updates the
        // list.
        return false;
    }
}
