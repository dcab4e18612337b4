/*
 * Builds and shows the connect-timeout dialog for the activation activity. It fills the
 * settings-tip template with the timeout text, the target SSID and the default-password string,
 * and offers cancel and acknowledge buttons.
 */
package app.activate;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.aigz.R;
import dialog.ActivateDialog;
import guard.ActivityGuard;

public final class ShowConnectTimeoutDialogTask implements Runnable {
    public final ConnectFailureCallback owner;

    @Override
    public final void run() {
        ActivateSpeechActivity activity = this.owner.activity;
        String message = String.format(activity.getString(R.string.wifi_go_system_set_tips), new Object[]{this.owner.activity.getString(R.string.connect_timeout), this.owner.activity.wifiSsid, this.owner.activity.getString(R.string.defult_pwd)});
        String button1 = this.owner.activity.getString(R.string.cancel);
        String button2 = this.owner.activity.getString(R.string.i_know);
        // Shown only while the activity is on top. The dialog gets the activity's handler and is
        // kept in activateDialog.
        if (ActivityGuard.isTopActivity(activity, activity.getClass().getName())) {
            ActivateDialog dialog = ActivateDialog.newInstance(message, button1, button2);
            activity.activateDialog = dialog;
            dialog.handler = activity.messageHandler;
            dialog.show(activity.getFragmentManager(), null);
        }
    }

    public ShowConnectTimeoutDialogTask(ConnectFailureCallback owner) {
        this.owner = owner;
    }
}
