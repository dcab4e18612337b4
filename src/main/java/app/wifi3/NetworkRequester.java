/*
 * Binds the whole app process to a network as soon as the system offers one that matches the
 * request built here, and drops that binding when the network is lost. It runs on a background
 * thread started by the WifiAutoConnectManager constructor. It writes the request into the
 * manager's networkRequest field and reads the manager's connectivityManager and context. The
 * constructor assigns those fields before starting the thread.
 */
package app.wifi3;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.media.LogMessages;

import com.bumptech.glide.manager.g_2;

public final class NetworkRequester implements Runnable {
    public final WifiAutoConnectManager manager;

    public NetworkRequester(WifiAutoConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(1);
        // Stored on the shared manager and then passed to requestNetwork below, so both refer to
        // the same request object.
        this.manager.networkRequest = builder.build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                g_2.l("WifiAutoConnectManager", "[NetworkCallback.onAvailable] wifi: " + network);
                // From API 23 the instance method bindProcessToNetwork is used; older releases
                // only offer the static setProcessDefaultNetwork. Both branches route the
                // process's new sockets over this network.
                if (Build.VERSION.SDK_INT >= 23) {
                    NetworkRequester.this.manager.connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                g_2.l("WifiAutoConnectManager", "[NetworkCallback.onLost] wifi: " + network);
                if (Build.VERSION.SDK_INT >= 23) {
                    // Passing null clears the process binding, so traffic falls back to the system
                    // default network.
                    NetworkRequester.this.manager.connectivityManager.bindProcessToNetwork(null);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        };
        try {
            this.manager.connectivityManager.requestNetwork(this.manager.networkRequest, networkCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
            // The settings screen opens only on API 23 when write-settings access is not granted. In
            // every other case the exception is only printed and no callback stays registered.
            if (Build.VERSION.SDK_INT == 23 && !Settings.System.canWrite(this.manager.context)) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // Builds a data URI of "package:" plus this app's package name, so the
                // write-settings screen opens on this app's own entry.
                StringBuilder packageUri = LogMessages.startMessage("package:");
                packageUri.append(this.manager.context.getPackageName());
                intent.setData(Uri.parse(packageUri.toString()));
                intent.setFlags(268435456);
                this.manager.context.startActivity(intent);
            }
        }
    }
}
