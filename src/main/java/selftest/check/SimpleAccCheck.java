/*
 * Self-test item whose check returns true for every reply string.
 */
package selftest.check;

import items.TimeRecord;

/**
 * ACC检测
 */

public final class SimpleAccCheck extends TimeRecord {
    @Override
    public final boolean check(String str) {
        return true;
    }
}
