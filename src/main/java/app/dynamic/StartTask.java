/*
 * Defers the delegate's onStart. Priority 4 places it between the view task (2) and the resume
 * task (5) when the queue is trimmed.
 */
package app.dynamic;

public final class StartTask implements LifecycleTask {

    public final LifecycleDelegate owner;

    @Override
    public final int getPriority() {
        return 4;
    }

    @Override
    public final void run() {
        this.owner.delegate.onStart();
    }

    public StartTask(LifecycleDelegate owner) {
        super();
        this.owner = owner;
    }
}
