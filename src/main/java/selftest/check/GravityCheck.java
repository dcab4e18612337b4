/*
 * Self-test item whose check accepts any reply and returns true.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 重力感应检测
 */

public final class GravityCheck extends TimeRecord {
    @Override
    public final boolean check(String str) {
        return true;
    }
}
