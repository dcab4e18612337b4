/*
 * Background task that reads device attributes over HTTP into a map, takes the "rtc" entry, and
 * shows it in the RTC time text on the UI thread.
 */
package app.test.handlers;

import android.text.TextUtils;

import com.taldeza.dv.activitys.test.TestActivity;

import java.util.HashMap;

import http.HttpClient;

/**
 * 通过设备属性接口读取 RTC 结果
 */
public final class RtcAttrTask implements Runnable {

    public final TestActivity activity;

    public RtcAttrTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HashMap<String, String> outcome = new HashMap<>();
        String rtcResult = null;
        // Only a return of 0 counts as success. Any other result leaves rtcResult null, and null
        // is passed to setText.
        if (HttpClient.requestInto(
                "http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?",
                outcome) == 0) {
            rtcResult = outcome.get("rtc");
            // After a successful request, a missing or empty entry is shown as "Not Supported".
            if (TextUtils.isEmpty(rtcResult)) {
                rtcResult = "Not Supported";
            }
        }

        androidx.fragment.app.SettingItemsAndLog.logConcat("rtcResult ", rtcResult, "PreviewActivity");
        final String msg = rtcResult;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                RtcAttrTask.this.activity.rtcTimeText.setText(msg);
                // Here the pending flag is set on the UI thread after the text update, not on the
                // worker thread.
                RtcAttrTask.this.activity.rtcTimePending = true;
            }
        });
    }
}
