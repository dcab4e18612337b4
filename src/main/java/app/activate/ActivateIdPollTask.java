/*
 * Reads the activation ID from the camera's stream protocol at the activity's activateUrl and
 * stores it on the activity. On failure with retry set, it lowers the shared retryCount and posts
 * message 20007 to the activity's handler one second later, until the count drops below zero.
 * Without retry, it asks the user to allow Wi-Fi. On success it cancels queued retries and calls
 * setActivateId.
 */
package app.activate;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.selnelor.cameralib.utils.Utility;
import logging.FileLogger;

public final class ActivateIdPollTask implements Runnable {
    public final ActivateSpeechActivity activity;
    public final boolean retry;

    @Override
    public final void run() {
        this.activity.activateId = Utility.cameraDevice.getStreamProtocol().fetchText(this.activity.activateUrl);
        FileLogger.log(this.activity.tag, "activateId = " + this.activity.activateId);
        if (this.activity.activateId == null) {
            if (this.retry) {
                ActivateSpeechActivity activity = this.activity;
                // Example: from 10, the first failure leaves 9 and reports attempt 1. The eleventh
                // failure leaves -1, reports attempt 11 and stops polling.
                activity.retryCount = activity.retryCount - 1;
                activity.appendTips("尝试第 " + (10 - this.activity.retryCount) + " 次获取ID");
                FileLogger.log(this.activity.tag, "尝试第 " + (10 - this.activity.retryCount) + " 次获取ID");
                if (this.activity.retryCount < 0) {
                    // Reset to 10 so the next tap starts a full new series of attempts.
                    this.activity.retryCount = 10;
                    this.activity.setButtonEnabled(true);
                    this.activity.sendStateText("从设备获取ID失败");
                    this.activity.appendTips("从设备获取ID失败");
                    FileLogger.log(this.activity.tag, "从设备获取ID失败");
                } else {
                    this.activity.messageHandler.sendEmptyMessageDelayed(20007, 1000);
                }
            } else {
                this.activity.setButtonEnabled(true);
                this.activity.appendTips("请允许APP打开WIFI");
                FileLogger.log(this.activity.tag, "请允许APP打开WIFI");
                // The Wi-Fi dialog is UI work, so it is posted to the UI thread.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ActivateSpeechActivity.showWifiDialog(ActivateIdPollTask.this.activity);
                    }
                });
            }
            return;
        }
        // Removes any queued 20007 message so no further poll stays pending, and resets the
        // counter for a later series.
        this.activity.messageHandler.removeMessages(20007);
        this.activity.retryCount = 10;
        this.activity.appendTips("获取到 activateId " + this.activity.activateId);
        FileLogger.log(this.activity.tag, "获取到 activateId " + this.activity.activateId);
        this.activity.setActivateId();
    }

    public ActivateIdPollTask(ActivateSpeechActivity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }
}
