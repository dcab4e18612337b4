/*
 * Requests an RTC check from the device as JSON on the calling thread and turns it into "pass",
 * "fail", an unsupported note or the raw value. It shows the result in rtcTestText and saves it on
 * the UI thread.
 */
package app.preview.tasks;

import android.graphics.Color;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.preview.PreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient;
import http.HttpResponse2;
import settings.AppSettings;

public final class RtcJsonFetcher implements Runnable {
    public final PreviewActivity activity;

    public RtcJsonFetcher(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String str;
        HttpResponse2 response = HttpClient.get("http://192.168.201.1/?cmd=555");
        if (response.statusCode == 200) {
            str = response.content;
            g_2.l("PreviewActivity", " 成功 " + str);
            try {
                JSONObject jSONObject = new JSONObject(str);
                // status 0 means the device supports the check; value 1 is pass, 0 is fail
                if (jSONObject.getInt("status") == 0) {
                    int i = jSONObject.getInt("value");
                    // Any other value is kept as its number; for example, 3 becomes "3", which
                    // later shows as not passed.
                    str = i == 1 ? "pass" : i == 0 ? "fail" : "" + i;
                } else {
                    // A non-zero status keeps the whole body behind the unsupported prefix. The UI
                    // branch matches that prefix to show its fixed unsupported text.
                    str = "不支持 " + str;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            g_2.l("PreviewActivity", " 成功 null");
            g_2.l("PreviewActivity", " 失败");
            str = "请求错误";
        }
        final String str2 = str;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // These are substring tests applied in this order, and the result text is saved in
                // every case.
                if (str2.contains("pass")) {
                    activity.rtcTestText.setText("RTC 测试通过");
                    activity.rtcTestText.setTextColor(Color.GREEN);
                } else if (str2.contains("不支持")) {
                    activity.rtcTestText.setText("RTC 不支持");
                    activity.rtcTestText.setTextColor(Color.RED);
                } else {
                    activity.rtcTestText.setText("RTC 未通过 " + str2);
                    activity.rtcTestText.setTextColor(Color.RED);
                }
                AppSettings.saveRtcResult(activity.getApplicationContext(), str2);
            }
        });
    }
}
