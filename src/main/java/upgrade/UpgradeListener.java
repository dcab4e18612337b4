package upgrade;

/**
 * Result of AppUpgradeManager.checkUpgrade; may be called on any thread.
 */
public interface UpgradeListener {
    void onStart();

    void onNewVersion();

    void onLatestVersion();

    void onError();

    void onCancel();
}
