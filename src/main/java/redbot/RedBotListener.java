/*
 * Callbacks RedBotManager.register raises while the app-upgrade check runs.
 */
package redbot;

public interface RedBotListener {
    void onRequestStart();

    void onRequestFailed();

    void onRedBotUpdated();

    void onRequestFinished();

    void onRedBotCleared();
}
