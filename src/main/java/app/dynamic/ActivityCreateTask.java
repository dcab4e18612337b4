/*
 * Defers a call to the wrapped delegate's onInflate with the activity and both bundles until the
 * delegate exists. Priority 0 sits below the create, view, start and resume tasks, so
 * dropTasksFrom(1) trims those from the tail but keeps this one.
 */
package app.dynamic;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreateTask implements LifecycleTask {

    public final LifecycleDelegate owner;

    public final Activity activity;

    public final Bundle savedInstanceState;

    public final Bundle outState;

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void run() {
        this.owner.delegate.onInflate(this.activity, this.savedInstanceState, this.outState);
    }

    public ActivityCreateTask(LifecycleDelegate owner, Activity activity, Bundle savedInstanceState, Bundle outState) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        this.outState = outState;
    }
}
