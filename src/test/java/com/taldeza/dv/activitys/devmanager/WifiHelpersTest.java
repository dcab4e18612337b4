package com.taldeza.dv.activitys.devmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import app.wifi2.WifiConnectManager;

/** The Wi-Fi helpers behind the screens: the reconnect helper and the network binding. */
@RunWith(RobolectricTestRunner.class)
public class WifiHelpersTest extends WifiTestBase {

    @Test
    public void reconnectRejoinsTheCameraWithItsSavedPassword() throws Exception {
        // radioAnswers joins only when the configured key equals the camera's key, so without this
        // saved password it would broadcast an authentication failure instead.
        LocalDevicePwdManager.getInstance().savePassword(CAMERA_SSID, camera.getWifiKey(), app);
        nearby(network(CAMERA_SSID, "[WPA2-PSK-CCMP][ESS]", -50));
        // As TestActivity does when the camera's Wi-Fi drops
        WifiConnectManager manager = new WifiConnectManager(app);
        manager.connect(CAMERA_SSID);
        // The manager must enable the network before radioAnswers reads it; with nothing enabled
        // it returns null and the assertion fails.
        idle(100);

        assertEquals(CAMERA_SSID, radioAnswers());
        // Gives the connected broadcast time to reach the manager so its connecting flag clears.
        idle(600);
        assertFalse(manager.connecting);
        assertEquals(true, manager.isConnectedTo(CAMERA_SSID));
    }

    @Test
    public void networkModeOneBindsTheAppToTheWifiNetworkWhileItIsUp() throws Exception {
        CameraUtils.put(app, "network_mode", 1);
        Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration can come from another thread, so await keeps running the looper, for up to
        // 15 s.
        await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());

        Network wifiNetwork = ShadowNetwork.newInstance(7);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(wifiNetwork);
        // onAvailable binds the process to the network, and onLost must clear that binding back to
        // null.
        assertEquals(wifiNetwork, cm.getBoundNetworkForProcess());
        callback.onLost(wifiNetwork);
        assertNull(cm.getBoundNetworkForProcess());
    }
}
