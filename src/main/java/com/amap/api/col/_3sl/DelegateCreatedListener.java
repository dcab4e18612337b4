package com.amap.api.col._3sl;

import app.dynamic.LifecycleDelegate;
import app.dynamic.LifecycleTask;

import com.google.android.gms.dynamic.OnDelegateCreatedListener;

/**
 * The listener LifecycleDelegate hands to requestDelegate: keeps the delegate once it is made, runs
 * the queued lifecycle tasks on it in order and drops the queue and the saved state.
 */
public final class DelegateCreatedListener implements OnDelegateCreatedListener<com.google.android.gms.dynamic.LifecycleDelegate> {
    private final LifecycleDelegate owner;

    public DelegateCreatedListener(LifecycleDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onDelegateCreated(com.google.android.gms.dynamic.LifecycleDelegate delegate) {
        owner.delegate = delegate;
        if (owner.pendingTasks != null) {
            for (Object task : owner.pendingTasks) {
                ((LifecycleTask) task).run();
            }
            owner.pendingTasks.clear();
        }
        owner.savedState = null;
    }
}
