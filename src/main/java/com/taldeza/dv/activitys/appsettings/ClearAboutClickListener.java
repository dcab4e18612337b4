/*
 * Handles a click on the about entry. It clears the about red-dot setting, then sends message 1000
 * so the fragment's handler re-reads redbot_about_client and shows or hides the dot.
 */
package com.taldeza.dv.activitys.appsettings;

import android.preference.Preference;

import com.bumptech.glide.manager.g_2;
import prefs.PreferenceUtil;

public final class ClearAboutClickListener implements Preference.OnPreferenceClickListener {
    public final AppPreferActivity.AppPreferFragment fragment;

    public ClearAboutClickListener(AppPreferActivity.AppPreferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        g_2.l("AppPreferActivity", "redbot 清除关于记录仪红占");
        PreferenceUtil.setAboutRedDot(fragment.getActivity(), false);
        fragment.aboutSummaryHandler.sendEmptyMessage(1000);
        // False leaves the click unhandled, so default processing continues.
        return false;
    }
}
