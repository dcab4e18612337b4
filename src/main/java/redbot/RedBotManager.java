/*
 * Lazily made singleton that runs AppUpgradeManager's check and maps its callbacks onto a
 * RedBotListener, keeping info in step with the result.
 */
package redbot;

import android.app.Activity;

import upgrade.AppUpgradeManager;
import upgrade.UpgradeListener;

/**
 * Red dots for a newer app version: register() runs the app-upgrade check and tells the listener
 * whether the dots go on (info holds the version found) or off.
 */
public final class RedBotManager {
    private static RedBotManager instance;

    public RedBotInfo info;

    public static synchronized RedBotManager getInstance() {
        if (instance == null) {
            instance = new RedBotManager();
        }
        return instance;
    }

    public void register(final Activity activity, final RedBotListener listener) {
        final AppUpgradeManager upgradeManager = AppUpgradeManager.getInstance();
        upgradeManager.checkUpgrade(activity, new UpgradeListener() {
            @Override
            public void onStart() {
                listener.onRequestStart();
            }

            @Override
            public void onNewVersion() {
                // count and version are taken from the manager's shared versionInfo, which the
                // next check overwrites; key is this app's package name.
                RedBotInfo found = new RedBotInfo();
                found.count = upgradeManager.versionInfo.versionCode;
                found.key = activity.getPackageName();
                found.version = upgradeManager.versionInfo.versionName;
                info = found;
                listener.onRedBotUpdated();
                // Each outcome except onStart and onCancel ends with onRequestFinished; a
                // cancelled check never calls it.
                listener.onRequestFinished();
            }

            @Override
            public void onLatestVersion() {
                // Cleared so info is non-null only after a check found a newer version.
                info = null;
                listener.onRedBotCleared();
                listener.onRequestFinished();
            }

            @Override
            public void onError() {
                // An error leaves info untouched, so a version found by an earlier check stays.
                listener.onRequestFailed();
                listener.onRequestFinished();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
