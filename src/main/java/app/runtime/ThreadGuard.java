/*
 * Built by double-checked locking on the class object, with a volatile instance field so other
 * threads see a fully constructed object.
 */
package app.runtime;

import java.util.Objects;

import android.os.Looper;

import base.BaseSingleton;

/**
 * Lazily created singleton that tells whether the caller runs on the main thread.
 */
public final class ThreadGuard extends BaseSingleton {

    public static volatile ThreadGuard instance;

    public ThreadState defaultState;

    /**
     * Both state fields start out pointing at the same new ThreadState.
     */
    public ThreadState current = defaultState = new ThreadState();

    public static ThreadGuard getInstance() {
        if (instance == null) {
            synchronized (ThreadGuard.class) {
                if (instance == null) {
                    instance = new ThreadGuard();
                }
            }
        }
        return instance;
    }

    public final boolean isOnMainThread() {
        Objects.requireNonNull(current);
        // The answer compares the main looper's thread with the current thread by identity;
        // current is only checked for null.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
