/*
 * Check item that passes only when the reply contains the text TF(1).
 */
package selftest.check;

import items.TimeRecord;

/**
 * TF卡检测
 */

public final class SimpleTfCheck extends TimeRecord {

    @Override
    public final boolean check(String str) {
        return str.contains("TF(1)");
    }
}
