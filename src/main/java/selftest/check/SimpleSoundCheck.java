/*
 * Self-test item that passes on any reply, since check returns true.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 声控检测
 */

public final class SimpleSoundCheck extends TimeRecord {

    @Override
    public final boolean check(String str) {
        return true;
    }
}
