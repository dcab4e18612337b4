/*
 * Shows the SD card failure text in red in sdStatusText and does nothing when that view is null.
 */
package app.preview.tasks;

import android.graphics.Color;
import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class SdCardFailedUpdater implements Runnable {
    public final PreviewActivity activity;

    public SdCardFailedUpdater(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.sdStatusText != null) {
            activity.sdStatusText.setText("SD卡 检测失败");
            activity.sdStatusText.setTextColor(Color.RED);
        }
    }
}
