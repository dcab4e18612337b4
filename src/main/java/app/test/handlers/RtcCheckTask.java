/*
 * Background task that reads the RtcCheck property over HTTP and reduces the reply to "pass" or
 * "fail" when it contains one of them. It then shows the result in rtcStatusText and saves it
 * through AppSettings.saveRtcResult.
 */
package app.test.handlers;

import android.graphics.Color;
import com.taldeza.dv.activitys.test.TestActivity;

import http.HttpClient;
import http.HttpResponse2;
import settings.AppSettings;

/**
 * 通过 RtcCheck 属性检测 RTC
 */
public final class RtcCheckTask implements Runnable {

    public final TestActivity activity;

    public RtcCheckTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HttpResponse2 response = HttpClient.get(
                "http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck");
        // The "fail" default is always replaced: by the reply text on status 200, or by the
        // request-error text otherwise.
        String msg = "fail";
        if (response.statusCode == 200) {
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 成功");
            String msg2 = response.content;
            // "pass" is checked first, so a reply containing both words counts as passed. A reply
            // containing neither is kept whole and shown after the not-passed label.
            if (msg2.contains("pass")) {
                msg2 = "pass";
            } else {
                if (msg2.contains("fail")) {
                    msg2 = "fail";
                }
            }
            msg = msg2;
        } else {
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 失败");
            msg = "请求错误";
        }
        final String msg3 = msg;

        // Computed on the worker thread, so the UI runnable only needs the flag and the text.
        final boolean passed = msg3.contains("pass");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TestActivity activity = RtcCheckTask.this.activity;
                if (passed) {
                    activity.rtcStatusText.setText("RTC 测试通过");
                    activity.rtcStatusText.setTextColor(Color.GREEN);
                } else {
                    activity.rtcStatusText.setText("RTC 未通过 " + msg3);
                    activity.rtcStatusText.setTextColor(Color.RED);
                }
                AppSettings.saveRtcResult(activity.getApplicationContext(), msg3);
            }
        });
    }
}
