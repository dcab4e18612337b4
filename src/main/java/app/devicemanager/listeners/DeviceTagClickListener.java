/*
 * Opens the device menu for a list row whose DevInfo is carried in the clicked view's tag.
 */
package app.devicemanager.listeners;

import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.selnelor.cameralib.bean.DevInfo;

import settings.AppSettings;

public final class DeviceTagClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;

    public DeviceTagClickListener(DeviceManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A tag of another type throws ClassCastException here; a missing tag only shows a short
        // message and opens no menu.
        DevInfo vh = (DevInfo) view.getTag();
        if (vh == null) {
            AppSettings.showMessage(activity.getApplicationContext(), "vh == null");
            return;
        }
        // Set before showMenu2 is called, so the field already holds this device's name.
        activity.lastSsid = vh.getName();
        DeviceManagerActivity.showMenu2(activity, view);
    }
}
