/*
 * Reads the device attribute "rtc" over HTTP on the calling thread and posts it to rtcTimeText on
 * the UI thread. isGetRtcTime is set only after the text is set.
 */
package app.preview.tasks;

import android.text.TextUtils;

import com.taldeza.dv.activitys.preview.PreviewActivity;

import java.util.HashMap;

import http.HttpClient;

public final class RtcAttrFetcher implements Runnable {
    public final PreviewActivity activity;

    public RtcAttrFetcher(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String str = null;
        HashMap hashMap = new HashMap();
        // A return of 0 from getParams counts as success. For any other value str stays null, and
        // null is what gets logged and shown.
        if (HttpClient.getParams("http://192.168.0.1/cgi-bin/hisnet/getdeviceattr.cgi?", hashMap) == 0) {
            str = (String) hashMap.get("rtc");
            if (TextUtils.isEmpty(str)) {
                str = "Not Supported";
            }
        }
        androidx.fragment.app.SettingItemsAndLog.logConcat("rtcResult ", str, "PreviewActivity");
        final String str2 = str;
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.rtcTimeText.setText(str2);
                activity.isGetRtcTime = true;
            }
        });
    }
}
