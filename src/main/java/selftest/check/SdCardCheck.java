/*
 * Check item that passes only when the reply contains sdstatus="1".
 */
package selftest.check;

import items.TimeRecord;

/**
 * TF卡检测
 */

public final class SdCardCheck extends TimeRecord {
    @Override
    public final boolean check(String str) {
        return str.contains("sdstatus=\"1\"");
    }
}
