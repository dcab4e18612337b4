/*
 * Runs a three-reading real-time-clock test on the owner's current item, one request per reading
 * to the item's url. Each reply is parsed for a time, and the item fails (status 2, with a message
 * in result) if no time is found, if the item's check rejects the reply, or, from the second
 * reading on, if the time equals the one stored by the reading before. Between readings the thread
 * sleeps two seconds, and the item is looked up again first. If the item is gone, run returns
 * without advancing. Only a passing third reading sets status 3, and owner.advance() moves on
 * after a failure or after the last reading.
 */
package app.factorytest;

import app.test.handlers.ListCallback;
import com.bumptech.glide.manager.g_2;
import items.TimeRecord;
import app.callback.ResultCallback;
import app.callback.ResultListener;
import util.ActivityGuard;
import logging.FileLogger;

public final class RtcTimeTask implements Runnable {
    // Reads the RTC time up to three times, two seconds apart, and checks that it keeps advancing.
    @Override
    public final void run() {
        // Nothing to test without a current item. Returning here also skips advance, so the owner
        // is not moved on.
        TimeRecord record = owner.currentItem;
        if (record == null) {
            return;
        }

        TestController.sendRequest(record.url, 5000, new ResultCallback() {
            @Override
            public final void onResult(boolean success, int code, String data) {
                // The reply may arrive after the item was cleared. It is then dropped without
                // touching any item or notifying the listener.
                if (RtcTimeTask.this.owner.currentItem == null) {
                    return;
                }

                // A failed request only logs. Status and result stay as they were, so the run
                // still goes on to the second reading.
                if (!success) {
                    g_2.l("TestManager", "第1次请求失败 " + data + " code " + code);
                    FileLogger.writeLog("TestManager", "第1次请求失败 " + data + " code " + code, "logTest.txt");
                    return;
                }

                String timeText = ActivityGuard.parseTime(data);
                boolean ok = true;
                if (timeText == null) {
                    android.support.v4.media.LogMessages.logToFile("第1次未获取到RTC时间 ", data, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第1次未获取到RTC时间 ", data);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                // check is given the raw reply, not the parsed time, and runs even when parsing
                // failed. If both fail, this message replaces the one set above.
                if (!RtcTimeTask.this.owner.currentItem.check(data)) {
                    android.support.v4.media.LogMessages.logToFile("第1次时间不正确 ", timeText, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第1次时间不正确 ", timeText);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (ok) {
                    // Quotes are stripped before storing. The stored text is what the next reading
                    // compares against as the previous time.
                    String stored = timeText.replace("\"", "");
                    android.support.v4.media.LogMessages.logToFile("第1次测试通过 ", stored, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = stored;
                }

                // The owner's listener must be a ListCallback, since it is cast without a check.
                // It is notified after every handled reply, pass or fail.
                ResultListener listener = RtcTimeTask.this.owner.listener;
                if (listener != null) {
                    ((ListCallback) listener).onItemsChanged(RtcTimeTask.this.owner.items);
                }
            }
        });

        // The status read below reflects the first reply only if its callback has already run by
        // the time sendRequest returns.
        record = owner.currentItem;
        if (record == null) {
            return;
        }
        // Status 2 marks a failed reading, which ends the item; the run goes on with the next.
        if (record.status == 2) {
            owner.advance();
            return;
        }

        try {
            // Blocks the running thread for two seconds between readings. An interrupt ends run
            // through a RuntimeException, so advance is not called.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        record = owner.currentItem;
        if (record == null) {
            return;
        }

        TestController.sendRequest(record.url, 5000, new ResultCallback() {
            @Override
            public final void onResult(boolean success, int code, String data) {
                TimeRecord item = RtcTimeTask.this.owner.currentItem;
                if (item == null) {
                    return;
                }

                if (!success) {
                    FileLogger.writeLog("TestManager", "第2次请求失败 " + data + " code " + code, "logTest.txt");
                    return;
                }

                // previous holds the first reading's stored time, or an older result if the first
                // request failed, since that path leaves result untouched.
                String previous = item.result;
                String timeText = ActivityGuard.parseTime(data);
                boolean ok = true;
                if (timeText == null) {
                    android.support.v4.media.LogMessages.logToFile("第2次未获取到RTC时间 ", data, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第2次未获取到RTC时间 ", data);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (!RtcTimeTask.this.owner.currentItem.check(data)) {
                    android.support.v4.media.LogMessages.logToFile("第2次时间不正确 ", timeText, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第2次时间不正确 ", timeText);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                // Equal text two seconds apart means the clock did not move. This fails the item
                // even when check accepted the reply and parsing succeeded.
                if (timeText != null && timeText.equals(previous)) {
                    android.support.v4.media.LogMessages.logToFile("第2次,时间未走，与上一次时间相同 ", timeText, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第2次,时间未走，与上一次时间相同 ", timeText);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (ok) {
                    String stored = timeText.replace("\"", "");
                    android.support.v4.media.LogMessages.logToFile("第2次测试通过 ", stored, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = stored;
                }

                ResultListener listener = RtcTimeTask.this.owner.listener;
                if (listener != null) {
                    ((ListCallback) listener).onItemsChanged(RtcTimeTask.this.owner.items);
                }
            }
        });

        record = owner.currentItem;
        if (record == null) {
            return;
        }
        if (record.status == 2) {
            owner.advance();
            return;
        }

        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        record = owner.currentItem;
        if (record == null) {
            return;
        }

        TestController.sendRequest(record.url, 5000, new ResultCallback() {
            @Override
            public final void onResult(boolean success, int code, String data) {
                TimeRecord item = RtcTimeTask.this.owner.currentItem;
                if (item == null) {
                    return;
                }

                if (!success) {
                    FileLogger.writeLog("TestManager", "第3次请求失败 " + data + " code " + code, "logTest.txt");
                    // The last read failing ends the item as failed rather than leaving it running.
                    item.status = 2;
                    return;
                }

                String previous = item.result;
                String timeText = ActivityGuard.parseTime(data);
                boolean ok = true;
                if (timeText == null) {
                    android.support.v4.media.LogMessages.logToFile("第3次未获取到RTC时间 ", data, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第3次未获取到RTC时间 ", data);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (!RtcTimeTask.this.owner.currentItem.check(data)) {
                    android.support.v4.media.LogMessages.logToFile("第3次时间不正确 ", timeText, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第3次时间不正确 ", timeText);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (timeText != null && timeText.equals(previous)) {
                    android.support.v4.media.LogMessages.logToFile("第3次,时间未走，与上一次时间相同 ", timeText, "TestManager", "logTest.txt");
                    RtcTimeTask.this.owner.currentItem.result = androidx.activity.StringsAndStates.concat("第3次,时间未走，与上一次时间相同 ", timeText);
                    RtcTimeTask.this.owner.currentItem.status = 2;
                    ok = false;
                }

                if (ok) {
                    String stored = timeText.replace("\"", "");
                    RtcTimeTask.this.owner.currentItem.result = stored;
                    android.support.v4.media.LogMessages.logToFile("测试通过 ", stored, "TestManager", "logTest.txt");
                    // Only here does an item reach status 3. Passes on the first or second reading
                    // leave status unchanged.
                    RtcTimeTask.this.owner.currentItem.status = 3;
                }

                ResultListener listener = RtcTimeTask.this.owner.listener;
                if (listener != null) {
                    ((ListCallback) listener).onItemsChanged(RtcTimeTask.this.owner.items);
                }
            }
        });

        // Reached only if no earlier step returned. A null item ends run without advancing.
        owner.advance();
    }

    /**
     * Shared test state. Each step reads owner.currentItem, writes its result and status, then
     * notifies owner.listener with owner.items or calls owner.advance().
     */
    public final TestController owner;

    public RtcTimeTask(TestController owner) {
        this.owner = owner;
    }
}
