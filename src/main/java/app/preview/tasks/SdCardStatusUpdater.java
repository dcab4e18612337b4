/*
 * Calls updateSdStorage on every run. Then, in test mode only and when sdStatusText exists, it
 * writes the SD detection result there.
 */
package app.preview.tasks;

import android.graphics.Color;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.selnelor.cameralib.utils.Utility;

import settings.AppSettings;

public final class SdCardStatusUpdater implements Runnable {
    public final PreviewActivity activity;

    public SdCardStatusUpdater(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateSdStorage();
        if (AppSettings.testMode && activity.sdStatusText != null) {
            // SD state 2 means no card was found
            if (Utility.cameraDevice.sdCardInfo.getSdState() != 2) {
                activity.sdStatusText.setText("SD卡 检测成功");
                activity.sdStatusText.setTextColor(Color.GREEN);
            } else {
                activity.sdStatusText.setText("SD卡 未检测到SD卡");
                activity.sdStatusText.setTextColor(Color.RED);
            }
        }
    }
}
