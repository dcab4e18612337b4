/*
 * Check item that pulls a time out of the reply, strips quotes and parses it as yyyy-MM-dd
 * HH:mm:ss. It passes when that time lies within 10 seconds of the phone clock, in either
 * direction.
 */
package selftest.check;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.ActivityGuard;
import items.TimeRecord;

/**
 * 实时时钟
 */

public final class RtcTimeCheck extends TimeRecord {
    @Override
    public final boolean check(String input) {
        String time = ActivityGuard.extractTime(input);
        SettingItemsAndLog.logConcat(" time ", time, "TestManager");
        // A missing time fails here, and an unparseable one fails in the catch below.
        if (time == null) return false;
        time = time.replace("\"", "");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            g_2.l("TestManager", " 解析时间异常 " + time);
            return false;
        }

        long diffInMillis = Math.abs(new Date().getTime() - date.getTime());
        long diffInSeconds = diffInMillis / 1000;

        g_2.l("TestManager", " 与现在时间相差 " + diffInSeconds + "秒");
        // Example: 12.9 s apart divides to 12 and fails; 10.9 s divides to 10 and passes.
        return diffInSeconds <= 10;
    }
}
