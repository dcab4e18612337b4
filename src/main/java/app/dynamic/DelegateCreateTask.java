/*
 * Defers the wrapped delegate's onCreate with the saved state until the delegate exists. Priority
 * 1 places it after the inflate task and before the view task when the queue is trimmed.
 */
package app.dynamic;

import android.os.Bundle;

public final class DelegateCreateTask implements LifecycleTask {

    public final LifecycleDelegate owner;

    public final Bundle savedState;

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final void run() {
        this.owner.delegate.onCreate(this.savedState);
    }

    public DelegateCreateTask(LifecycleDelegate owner, Bundle savedState) {
        super();
        this.owner = owner;
        this.savedState = savedState;
    }
}
