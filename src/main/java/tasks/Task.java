package tasks;

import taskcontext.TaskContext;

/**
 * A unit of work that is prepared with a context before it runs.
 */
public abstract class Task {
    public abstract void prepare(TaskContext context);
}
