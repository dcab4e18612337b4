/*
 * Works like the tag-based listener, but the DevInfo is bound when the listener is built, so each
 * row needs its own instance.
 */
package app.devicemanager.listeners;

import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.selnelor.cameralib.bean.DevInfo;

public final class SelectDeviceClickListener implements View.OnClickListener {
    public final DeviceManagerActivity activity;
    public final DevInfo info;

    public SelectDeviceClickListener(DeviceManagerActivity activity, DevInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        // There is no null check: a listener built with a null info throws on click.
        activity.lastSsid = info.getName();
        DeviceManagerActivity.showMenu2(activity, view);
    }
}
