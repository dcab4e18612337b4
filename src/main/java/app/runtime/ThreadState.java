package app.runtime;

/**
 * The state object ThreadGuard holds; it carries no data.
 */
public final class ThreadState {
}
