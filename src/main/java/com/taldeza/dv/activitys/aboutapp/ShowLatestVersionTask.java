/*
 * Runnable posted to the UI thread after an upgrade check finds no newer version; it shows a toast
 * saying the app is current, using the activity reached through the listener.
 */
package com.taldeza.dv.activitys.aboutapp;

import com.taldeza.dv.aigz.R;

import settings.AppSettings;

public final class ShowLatestVersionTask implements Runnable {
    public final AboutAppActivity.UpgradeClickListener.UpgradeStateListener listener;

    public ShowLatestVersionTask(AboutAppActivity.UpgradeClickListener.UpgradeStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AppSettings.showToast(listener.getActivity().getApplicationContext(), listener.getActivity().getString(R.string.the_latest_version));
    }
}
