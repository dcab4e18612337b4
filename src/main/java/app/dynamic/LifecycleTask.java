package app.dynamic;

/**
 * A lifecycle step that LifecycleDelegate runs on its delegate, or queues until the delegate exists;
 * the priority orders the steps (0 attach/inflate, 1 create, 2 view, 4 start, 5 resume).
 */
public interface LifecycleTask {
    int getPriority();

    void run();
}
