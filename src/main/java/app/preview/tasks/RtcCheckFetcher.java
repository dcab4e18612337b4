/*
 * Asks the camera for its RtcCheck result over HTTP on the calling thread and reduces the reply to
 * "pass" or "fail" where it can. On the UI thread it then shows the result in rtcTestText and
 * saves it with AppSettings.saveRtcResult.
 */
package app.preview.tasks;

import android.graphics.Color;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.preview.PreviewActivity;

import http.HttpClient;
import http.HttpResponse2;
import settings.AppSettings;

public final class RtcCheckFetcher implements Runnable {
    public final PreviewActivity activity;

    public RtcCheckFetcher(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String str;
        HttpResponse2 response = HttpClient.get("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=RtcCheck");
        if (response.statusCode == 200) {
            g_2.l("PreviewActivity", " 成功");
            str = response.content;
            // "pass" is checked first, so a reply holding both words counts as a pass; a reply
            // with neither is kept whole.
            if (str.contains("pass")) {
                str = "pass";
            } else if (str.contains("fail")) {
                str = "fail";
            }
        } else {
            str = "请求错误";
            g_2.l("PreviewActivity", " 失败");
        }
        final String str2 = str;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Any text without "pass" shows red with the text appended, whether it is "fail",
                // the raw reply or the request error. Every outcome is saved.
                if (str2.contains("pass")) {
                    activity.rtcTestText.setText("RTC 测试通过");
                    activity.rtcTestText.setTextColor(Color.GREEN);
                } else {
                    activity.rtcTestText.setText("RTC 未通过 " + str2);
                    activity.rtcTestText.setTextColor(Color.RED);
                }
                AppSettings.saveRtcResult(activity.getApplicationContext(), str2);
            }
        });
    }
}
