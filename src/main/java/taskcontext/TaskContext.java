package taskcontext;

/**
 * What a task is prepared with before it runs; it carries no data.
 */
public class TaskContext {
}
