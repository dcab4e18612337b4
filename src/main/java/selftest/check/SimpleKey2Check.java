/*
 * Self-test item whose check accepts any reply by returning true.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 按键2检测
 */

public final class SimpleKey2Check extends TimeRecord {

    @Override
    public final boolean check(String str) {
        return true;
    }
}
