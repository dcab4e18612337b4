/*
 * Defers building the delegate's view: when run, it asks the delegate's onCreateView for a view
 * and places it in the container. Priority 2 places it after the create tasks and before start and
 * resume.
 */
package app.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ViewCreateTask implements LifecycleTask {

    public final LifecycleDelegate owner;

    public final FrameLayout container;

    public final LayoutInflater inflater;

    public final ViewGroup parent;

    public final Bundle savedState;

    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final void run() {
        // Clearing first means a second run replaces the container's views rather than stacking a
        // new one on top.
        this.container.removeAllViews();
        this.container.addView(this.owner.delegate.onCreateView(this.inflater, this.parent, this.savedState));
    }

    public ViewCreateTask(LifecycleDelegate owner, FrameLayout container, LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        super();
        this.owner = owner;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.savedState = savedState;
    }
}
