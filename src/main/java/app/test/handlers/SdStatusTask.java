/*
 * Refreshes the storage info first. Then, only in test mode and when sdStatusText is present, it
 * shows in green or red whether the camera reports an SD card.
 */
package app.test.handlers;

import android.graphics.Color;
import com.taldeza.dv.activitys.test.TestActivity;
import com.selnelor.cameralib.device.bean.SdInfo;
import com.selnelor.cameralib.utils.Utility;
import settings.AppSettings;

/**
 * 更新 SD 卡检测结果
 */
public final class SdStatusTask implements Runnable {

    public final TestActivity activity;

    public SdStatusTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateEmmcStorageInfo();
        if (AppSettings.testMode && this.activity.sdStatusText != null) {
            SdInfo sdInfo = Utility.cameraDevice.sdCardInfo;
            // A missing SdInfo and SD state 2 both go to the not-detected branch; any other state
            // counts as detected.
            if (sdInfo != null && sdInfo.getSdState() != 2) {
                this.activity.sdStatusText.setText("SD卡 检测成功");
                this.activity.sdStatusText.setTextColor(Color.GREEN);
            } else {
                this.activity.sdStatusText.setText("SD卡 未检测到SD卡");
                this.activity.sdStatusText.setTextColor(Color.RED);
            }
        }
    }
}
