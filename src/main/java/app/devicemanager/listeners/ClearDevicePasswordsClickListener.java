/*
 * Resets the scan screen's stored device state in one click. It sets the camera mode to 0, empties
 * and saves the filter list kept by LocalDeviceFilterManager, turns test mode off and closes the
 * screen.
 */
package app.devicemanager.listeners;

import android.content.Context;
import android.view.View;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDeviceFilterManager;

import java.util.List;

import settings.AppSettings;

public final class ClearDevicePasswordsClickListener implements View.OnClickListener {
    public final DeviceScanActivity activity;

    public ClearDevicePasswordsClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CameraUtils.setMode(activity.getApplicationContext(), 0);
        LocalDeviceFilterManager instance = LocalDeviceFilterManager.getInstance();
        Context appContext = activity.getApplicationContext();
        com.bumptech.glide.manager.g_2.m("\u6e05\u9664\u672c\u5730\u6240\u6709\u8bbe\u5907\u5bc6\u7801");
        // This is the static list on the manager, so clearing it in place empties it for every
        // holder of the same reference; saveFilterList then writes the now empty list through the
        // application context.
        List<String> passwords = LocalDeviceFilterManager.filterList;
        // The list is cleared and saved only if it exists; test mode is turned off and the
        // screen closed either way.
        if (passwords != null) {
            passwords.clear();
            instance.saveFilterList(appContext);
        }
        AppSettings.testMode = false;
        activity.finish();
    }
}
