/*
 * Click handler that checks the activity is not blocked and no waiting prompt is showing, then
 * shows a waiting message. A worker thread then stops recording and opens ActivateSpeechActivity.
 * Emergency recording ends the flow early, and finishBrowseLoading is called on every path out of
 * the worker.
 */
package app.test.handlers;

import android.content.Intent;
import android.view.View;

import com.taldeza.dv.activitys.debug.ActivateSpeechActivity;
import com.taldeza.dv.activitys.test.TestActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import common.CommandResult;
import common.CommandResult2;
import logging.FileLogger;

/**
 * 停止录像后进入语音激活页面
 */
public final class FirmwareUpgradeListener implements View.OnClickListener {

    public final TestActivity activity;

    public FirmwareUpgradeListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.isConnectingBlocked(true)) {
            return;
        }
        // Guards against repeat clicks: a visible progress bar showing the waiting text means an
        // earlier run is still going.
        if (this.activity.progressBar.getVisibility() == View.VISIBLE && this.activity.textEmrRecording.getText().toString().equals(this.activity.getString(R.string.waiting))) {
            return;
        }

        com.bumptech.glide.manager.g_2.l("PreviewActivity", "固件升级 Click 显示加载");
        this.activity.showWaitingMessage(this.activity.getString(R.string.waiting), 0L);

        new Thread(new Runnable() {
            @Override
            public final void run() {
                CommandResult2 result2 = new CommandResult2();
                Utility.cameraDevice.fillWorkStatus(result2);
                // If the status query reports emergency recording, the work state is forced to
                // STATEMNG_EMR_BEGIN. The next check then returns without stopping recording.
                if ("true".equals(result2.emrRecord)) {
                    Utility.cameraDevice.workStateName = "STATEMNG_EMR_BEGIN";
                }
                if ("STATEMNG_EMR_BEGIN".equals(Utility.cameraDevice.workStateName)) {
                    TestActivity.finishBrowseLoading(FirmwareUpgradeListener.this.activity);
                    return;
                }
                // If the waiting message appeared less than a second ago, the thread sleeps a full
                // second before stopping. For example, shown 400 ms ago, it still waits 1000 ms,
                // not the remaining 600.
                if (System.currentTimeMillis() - FirmwareUpgradeListener.this.activity.lastShowTime < 1000L) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                CommandResult result = Utility.cameraDevice.setRecording("stop");
                FileLogger.write("PreviewActivity", "停止录像", "logAutoRecord.txt");
                // Only code 0 counts as a stop. Any other code skips opening the page, but loading
                // still finishes below.
                if (result.code == 0) {
                    FileLogger.write("PreviewActivity", "停止录像成功，进入语音激活页面", "logAutoRecord.txt");
                    Intent intent = new Intent(FirmwareUpgradeListener.this.activity, ActivateSpeechActivity.class);
                    FirmwareUpgradeListener.this.activity.startActivity(intent);
                }
                TestActivity.finishBrowseLoading(FirmwareUpgradeListener.this.activity);
            }
        }).start();

    }
}
