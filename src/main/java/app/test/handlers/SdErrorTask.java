/*
 * Sets the SD status text to a red detection-failed message. The update is skipped while
 * sdStatusText is null.
 */
package app.test.handlers;

import android.graphics.Color;
import com.taldeza.dv.activitys.test.TestActivity;

/**
 * SD 卡检测失败时更新提示
 */
public final class SdErrorTask implements Runnable {

    public final TestActivity activity;

    public SdErrorTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.sdStatusText != null) {
            this.activity.sdStatusText.setText("SD卡 检测失败");
            this.activity.sdStatusText.setTextColor(Color.RED);
        }
    }
}
