/*
 * Click handler that resets the RTC status text to a testing message in black, then starts the
 * check through TestActivity.startDeviceSync.
 */
package app.test.handlers;

import android.view.View;

import com.taldeza.dv.activitys.test.TestActivity;

public final class RtcTestClickListener implements View.OnClickListener {

    public final TestActivity activity;

    public RtcTestClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.rtcStatusText.setText("正在测试rtc");
        // -16777216 is 0xFF000000, opaque black, the same as Color.BLACK.
        this.activity.rtcStatusText.setTextColor(-16777216);
        TestActivity.startDeviceSync(this.activity);
    }
}
