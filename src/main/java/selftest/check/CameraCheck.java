/*
 * Self-test item that passes on every reply, since check returns true.
 */
package selftest.check;

import items.TimeRecord;

/**
 * 镜头模组
 */

public final class CameraCheck extends TimeRecord {

    @Override
    public final boolean check(String str) {
        return true;
    }
}
