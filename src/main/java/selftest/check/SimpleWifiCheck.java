/*
 * Self-test item whose check returns true for any reply string.
 */
package selftest.check;

import items.TimeRecord;

/**
 * wifi检测
 */

public final class SimpleWifiCheck extends TimeRecord {
    @Override
    public final boolean check(String str) {
        return true;
    }
}
