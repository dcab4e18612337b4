/*
 * Fetches the camera's Beep property over HTTP on the calling thread and trims the reply to the
 * value after "Beep=". It then posts that text to rtcTimeText on the UI thread, colored by whether
 * it differs from the reading kept in nullString.
 */
package app.preview.tasks;

import android.graphics.Color;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.selnelor.cameralib.utils.Utility;

import http.HttpClient;
import http.HttpResponse2;

public final class BeepConfigFetcher implements Runnable {
    public final PreviewActivity activity;

    public BeepConfigFetcher(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HttpResponse2 response = HttpClient.get("http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Beep");
        String str;
        if (response.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("rtc成功 "), response.content, "PreviewActivity");
            str = response.content;
            if (str.contains("Beep=")) {
                // Start is just past "Beep=". For example, in a 15-character reply with "Beep=" at
                // 0, start is 5 and end is 13. Since 13 < 14, the text becomes characters 5 to 12.
                // A shorter reply keeps the whole content.
                int indexOf = str.indexOf("Beep=") + 5;
                // The value is longer on "him" firmware packages
                int i = 8;
                if (Utility.cameraDevice.deviceAttr.getVersionPackageName().startsWith("him")) {
                    i = 20;
                }
                i += indexOf;
                if (indexOf > 0 && i < str.length() - 1) {
                    str = str.substring(indexOf, i);
                }
            }
        } else {
            str = "请求错误 " + response.statusCode;
            g_2.l("PreviewActivity", " 失败");
        }
        final String str2 = str;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.rtcTimeText.setText(str2);
                // Green only when the text differs from an earlier non-null reading; the first
                // reading or an unchanged one shows red.
                activity.rtcTimeText.setTextColor(activity.nullString == null || activity.nullString.equals(str2) ? Color.RED : Color.GREEN);
                activity.nullString = str2;
            }
        });
        // This is set on the worker thread, so it can be true before the posted UI update has run.
        activity.isGetRtcTime = true;
    }
}
