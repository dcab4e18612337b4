/*
 * A click shows a waiting loader and starts a new thread that reads the camera's work status. If
 * no emergency recording is active, the thread stops recording, and it opens
 * ActivateSpeechActivity when the stop succeeds. PreviewActivity.onBrowseFileLoaded runs at the
 * end of that thread on every path.
 */
package app.preview.tasks;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import common.CommandResult;
import common.CommandResult2;
import logging.FileLogger;

public final class FirmwareUpgradeClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public FirmwareUpgradeClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When isConnecting(true) returns true, the click ends with no loader and no thread.
        if (activity.isConnecting(true)) {
            return;
        }
        // A tap while the loader already shows the waiting text is ignored, so a second tap during
        // the wait starts no second thread.
        if (activity.loadingBar.getVisibility() != View.VISIBLE || !activity.emrRecordingText.getText().toString().equals(activity.getString(R.string.waiting))) {
            g_2.l("PreviewActivity", "固件升级 Click 显示加载");
            activity.showLoading(activity.getString(R.string.waiting), 0L);
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    CommandResult2 commandResult2 = new CommandResult2();
                    Utility.cameraDevice.fillWorkStatus(commandResult2);
                    // An emrRecord of "true" forces workStateName to the emergency state, whatever
                    // it held before, so the check below skips the stop.
                    if ("true".equals(commandResult2.emrRecord)) {
                        Utility.cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
                    }
                    // Recording can only be stopped outside an emergency recording
                    if (!"STATEMNG_EMR_BEGIN".equals(Utility.cameraDevice.workStateName)) {
                        // A stop within a second of lastSpeedTime waits a fixed 1000 ms, not just
                        // the remaining time. An interrupt only prints the trace and then goes on
                        // to the stop.
                        if (System.currentTimeMillis() - activity.lastSpeedTime < 1000) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        CommandResult stopResult = Utility.cameraDevice.setRecording("stop");
                        FileLogger.logToFile("PreviewActivity", "停止录像", "logAutoRecord.txt");
                        // Only code 0 opens the speech page; any other code leaves the user on the
                        // preview with only the log entry.
                        if (stopResult.code == 0) {
                            FileLogger.logToFile("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                            Intent intent = new Intent(activity, ActivateSpeechActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    PreviewActivity.onBrowseFileLoaded(activity);
                }
            }).start();
        }
    }
}
