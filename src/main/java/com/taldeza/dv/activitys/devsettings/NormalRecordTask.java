/*
 * Sends a NORM_REC setting to the shared camera device and reports the outcome to the settings
 * fragment's handler. run() makes the set call inline, then posts one message whose what is 111,
 * whose obj joins the two strings, and whose arg1 holds the call's integer result.
 */
package com.taldeza.dv.activitys.devsettings;

import android.os.Message;

import app.camera.CameraDevice;

import com.selnelor.cameralib.utils.Utility;

public final class NormalRecordTask implements Runnable {
    public final DevicePreferActivity.SettingsFragment.PreferenceChangeHandler owner;
    public final String recordName;
    public final String recordType;

    public NormalRecordTask(DevicePreferActivity.SettingsFragment.PreferenceChangeHandler preferenceChangeHandler,
            String str, String str2) {
        this.owner = preferenceChangeHandler;
        this.recordName = str;
        this.recordType = str2;
    }

    @Override
    public final void run() {
        Message obtainMessage = owner.settingsFragment.messageHandler.obtainMessage();
        obtainMessage.what = 111;
        // The two strings are joined with "#", so "a" and "b" give "a#b".
        obtainMessage.obj = recordName + "#" + recordType;
        CameraDevice cameraDevice = Utility.cameraDevice;
        // arg1 is filled before sendMessage, so the handler gets the returned status in the same
        // message.
        obtainMessage.arg1 = cameraDevice.getStreamProtocol().setSettingValue(cameraDevice.deviceIp, "NORM_REC", recordName, recordType);
        owner.settingsFragment.messageHandler.sendMessage(obtainMessage);
    }

}
