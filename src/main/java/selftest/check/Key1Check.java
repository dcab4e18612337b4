/*
 * Self-test item whose check returns true for any reply given.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 按键1检测
 */

public final class Key1Check extends TimeRecord {
    @Override
    public final boolean check(String str) {
        return true;
    }
}
