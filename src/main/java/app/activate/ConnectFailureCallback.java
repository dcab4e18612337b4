/*
 * Handles a failed Wi-Fi connection during activation. If the device is on the activity's target
 * network anyway, activation goes on as if connected. Otherwise the failure is reported, the
 * connect-timeout dialog is posted to the UI thread and the button is turned back on.
 */
package app.activate;

import androidx.fragment.app.SettingItemsAndLog;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import app.wifi2.WifiConnectCallback;
import logging.FileLogger;

public final class ConnectFailureCallback implements WifiConnectCallback {
    public final ActivateSpeechActivity activity;

    @Override
    public final void onFailure(String SSID) {
        // Checked first, so a connection that exists despite the failure callback still continues
        // activation.
        if (this.activity.wifiHelper.isConnectedTo(this.activity.wifiSsid)) {
            ActivateSpeechActivity.onWifiConnected(this.activity);
            return;
        }
        SettingItemsAndLog.logConcat("连接失败 ", SSID, this.activity.tag);
        this.activity.appendTips("连接失败 " + SSID);
        FileLogger.log(this.activity.tag, "连接失败 " + SSID);
        // Set before the dialog task is posted, so the flag is already true when the UI thread
        // runs it.
        this.activity.skipResume = true;
        this.activity.runOnUiThread(new ShowConnectTimeoutDialogTask(this));
        this.activity.setButtonEnabled(true);
    }

    public ConnectFailureCallback(ActivateSpeechActivity activity) {
        this.activity = activity;
    }
}
