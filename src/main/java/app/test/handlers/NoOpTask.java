/*
 * Runnable with an empty body, for callers that need a task that does nothing.
 */
package app.test.handlers;

public final class NoOpTask implements Runnable {

    @Override
    public final void run() {
    }
}
