package app.async;

import taskcontext.TaskContext;
import tasks.Task;
import tasks.TaskListener;

/**
 * prepare does nothing. Cancellation goes only through finish.
 */
public abstract class CancellableTask extends Task {
    public TaskListener listener;
    public boolean cancelled;

    @Override
    public final void prepare(TaskContext context) {
    }

    // Marks the task as cancelled and tells the listener about it.
    public final synchronized void finish() {
        // Set before the listener runs, so the listener already sees the task as cancelled.
        cancelled = true;
        TaskListener current = listener;
        if (current != null) {
            current.onTaskDone(this);
        }
    }
}
