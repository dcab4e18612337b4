/*
 * Self-test item whose check returns false for every reply string.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 实时时钟
 */

public final class SimpleRtcCheck extends TimeRecord {

    @Override
    public final boolean check(String str) {
        return false;
    }
}
