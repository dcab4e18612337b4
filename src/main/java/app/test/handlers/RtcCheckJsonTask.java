/*
 * Background task that sends the RTC check command over HTTP and maps the JSON reply to a result
 * string. On the UI thread it then shows a pass, unsupported or failed label in rtcStatusText and
 * saves the string with AppSettings.saveRtcResult.
 */
package app.test.handlers;

import android.graphics.Color;
import com.taldeza.dv.activitys.test.TestActivity;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient;
import http.HttpResponse2;
import settings.AppSettings;

/**
 * 通过 cmd=555 接口检测 RTC
 */
public final class RtcCheckJsonTask implements Runnable {

    public final TestActivity activity;

    public RtcCheckJsonTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HttpResponse2 response = HttpClient.get("http://192.168.201.1/?cmd=555");
        String msg;
        // msg starts as the raw body. A reply that does not parse as JSON, or lacks the status or
        // value key, is therefore shown and saved unchanged.
        if (response.statusCode == 200) {
            String msg2 = response.content;
            msg = msg2;
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 成功 " + msg2);

            try {
                JSONObject jsonObject = new JSONObject(msg2);
                int status = jsonObject.getInt("status");
                // A nonzero status adds the unsupported prefix that the UI step looks for.
                if (status != 0) {
                    msg = "不支持 " + msg2;
                } else {
                    // value 1 maps to "pass", 0 to "fail", and any other number to its decimal
                    // text; for example, 2 becomes "2".
                    int rtcStatus = jsonObject.getInt("value");
                    if (rtcStatus == 1) {
                        msg = "pass";
                    } else {
                        if (rtcStatus == 0) {
                            msg = "fail";
                        } else {
                            msg = "" + rtcStatus;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 成功 null");
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 失败");
            msg = "请求错误";
        }
        final String msg3 = msg;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TestActivity activity = RtcCheckJsonTask.this.activity;
                // Matching uses contains on the whole string, so an unparsed raw body that
                // includes "pass" is also shown as passed.
                if (msg3.contains("pass")) {
                    activity.rtcStatusText.setText("RTC 测试通过");
                    activity.rtcStatusText.setTextColor(Color.GREEN);
                } else {
                    if (msg3.contains("不支持")) {
                        activity.rtcStatusText.setText("RTC 不支持");
                    } else {
                        activity.rtcStatusText.setText("RTC 未通过 " + msg3);
                    }
                    activity.rtcStatusText.setTextColor(Color.RED);
                }

                // The result string is saved on every path, including request errors.
                AppSettings.saveRtcResult(activity.getApplicationContext(), msg3);
            }
        });
    }
}
