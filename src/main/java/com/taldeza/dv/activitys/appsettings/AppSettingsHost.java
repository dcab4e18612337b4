package com.taldeza.dv.activitys.appsettings;

import com.selnelor.cameralib.ui.HiPreference;

/**
 * Ties the "about" row to the app settings page: each time the row's view is created, the row
 * tells the page's handler to refresh the red dot.
 */
public final class AppSettingsHost implements HiPreference.Listener {
    public final AppPreferActivity.AppPreferFragment activity;

    public AppSettingsHost(AppPreferActivity.AppPreferFragment activity) {
        this.activity = activity;
    }
}
