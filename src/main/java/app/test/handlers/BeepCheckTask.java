/*
 * Background task that reads the camera's Beep property over HTTP, trims the reply to a
 * fixed-width slice after "Beep=", and shows it in the activity's RTC time text. The text colour
 * depends on the previous message kept in rtcMessage, so each run is compared with the run before
 * it.
 */
package app.test.handlers;

import android.graphics.Color;
import com.taldeza.dv.activitys.test.TestActivity;
import com.selnelor.cameralib.utils.Utility;

import http.HttpClient;
import http.HttpResponse2;

public final class BeepCheckTask implements Runnable {

    public final TestActivity activity;

    public BeepCheckTask(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        HttpResponse2 response = HttpClient.get(
                "http://192.168.1.1/cgi-bin/Config.cgi?action=get&property=Beep");
        String msg;
        if (response.statusCode == 200) {
            androidx.activity.LogLines.appendAndLog(new StringBuilder("rtc成功 "), response.content, "PreviewActivity");
            String msg2 = response.content;
            if (msg2.contains("Beep=")) {
                // Adding 5 skips the five characters of "Beep=", so start points at the value. For
                // example, "Beep=" found at index 10 gives start 15.
                int start = msg2.indexOf("Beep=") + 5;
                int end;
                // The slice is 8 characters wide, or 20 when the package name starts with "him".
                if (!Utility.cameraDevice.deviceAttr.getVersionPackageName().startsWith("him")) {
                    end = start + 8;
                } else {
                    end = start + 20;
                }
                // The reply is cut only when the slice ends at least two characters before the end
                // of the reply; otherwise the whole reply is shown. For example, with length 30,
                // start 15 and end 23, the reply is cut.
                if (start > 0 && end < msg2.length() - 1) {
                    msg2 = msg2.substring(start, end);
                }
            }
            msg = msg2;
        } else {
            // On failure the status code is shown in place of device text.
            msg = "请求错误 " + response.statusCode;
            com.bumptech.glide.manager.g_2.l("PreviewActivity", " 失败");
        }
        final String msg3 = msg;

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                TestActivity activity = BeepCheckTask.this.activity;
                activity.rtcTimeText.setText(msg3);
                // Green means the text differs from the last run. The first run (rtcMessage null)
                // and an unchanged reply both show red.
                if (activity.rtcMessage != null &&
                        !activity.rtcMessage.equals(msg3)) {
                    activity.rtcTimeText.setTextColor(Color.GREEN);
                } else {
                    activity.rtcTimeText.setTextColor(Color.RED);
                }
                activity.rtcMessage = msg3;
            }
        });
        // This is set on the worker thread right after posting, so it can become true before the
        // UI update has run.
        this.activity.rtcTimePending = true;
    }
}
