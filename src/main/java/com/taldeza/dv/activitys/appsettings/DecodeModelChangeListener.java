/*
 * Saves a newly chosen decode model to CameraUtils and shows it in the list.
 */
package com.taldeza.dv.activitys.appsettings;

import android.preference.Preference;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.utils.CameraUtils;

public final class DecodeModelChangeListener implements Preference.OnPreferenceChangeListener {

    public final AppPreferActivity.AppPreferFragment fragment;
    public DecodeModelChangeListener(AppPreferActivity.AppPreferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        g_2.l("AppPreferActivity", "lpDecodeModel " + obj.toString());
        // Integer.valueOf throws NumberFormatException on a non-numeric value; "2" saves 2.
        CameraUtils.setDecodeModel(fragment.getActivity(), Integer.valueOf(obj.toString()));
        fragment.decodeModelPref.setValue(obj.toString());
        // Returning false stops the framework from storing the value itself, which is why the
        // value is set by hand above.
        return false;
    }
}
