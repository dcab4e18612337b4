/*
 * Defers the delegate's onResume. Priority 5 is above the start task's 4, so dropTasksFrom(5)
 * trims only tasks of priority 5 or more.
 */
package app.dynamic;

public final class ResumeTask implements LifecycleTask {

    public final LifecycleDelegate owner;

    @Override
    public final int getPriority() {
        return 5;
    }

    @Override
    public final void run() {
        this.owner.delegate.onResume();
    }

    public ResumeTask(LifecycleDelegate owner) {
        super();
        this.owner = owner;
    }
}
