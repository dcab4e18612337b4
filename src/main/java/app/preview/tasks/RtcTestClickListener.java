/*
 * Marks rtcTestText as testing, then calls fetchDeviceInfo.
 */
package app.preview.tasks;

import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;

public final class RtcTestClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public RtcTestClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.rtcTestText.setText("正在测试rtc");
        // The color is reset here so a red or green color from an earlier result doesn't carry
        // over.
        activity.rtcTestText.setTextColor(-16777216);
        activity.fetchDeviceInfo();
    }
}
