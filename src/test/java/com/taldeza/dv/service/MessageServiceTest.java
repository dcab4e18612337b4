/*
 * Runs MessageService under Robolectric against a DashcamStandIn camera. Before each test the
 * camera is started and its proxy installed, and the static protocol state is rebuilt for a
 * BelbeFen SSID. One test starts the service from the intent DeviceManagerActivity issues. It then
 * checks the foreground notification and heartbeat, opens the message channel with an init
 * broadcast, sees pushed lines come back as MESSAGE_ACTION broadcasts tagged with a dataType, and
 * shuts the service down with the exit broadcast. The other test shows a heartbeat being answered
 * once the shadows report the phone on the camera's Wi-Fi.
 */
package com.taldeza.dv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selnelor.cameralib.utils.Utility;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import device.HeartbeatManager;
import protocol.ProtocolState;
import standin.DashcamStandIn;

/** The message service as the screens start it, relaying what the camera pushes. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * The action every relayed line carries, the same one SelfTestBase sends to imitate the
     * service.
     */
    static final String MESSAGE_ACTION = "com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION";

    Application app;
    DashcamStandIn camera;

    @Before
    public void startCamera() throws Exception {
        app = RuntimeEnvironment.getApplication();
        camera = new DashcamStandIn().start();
        camera.installProxy();
        // Both statics are cleared before initProtocol, so protocol state from an earlier test
        // cannot carry over.
        ProtocolState.current = null;
        Utility.cameraDevice.protocolPrefixes = null;
        Utility.cameraDevice.initProtocol("BelbeFen_A1B2", "192.168.0.1");
    }

    @After
    public void stopCamera() {
        // Stops the camera after every test, whatever the outcome, so the next test can start a
        // new one.
        camera.stop();
    }

    /** The dataType of the last relayed line carrying text, or null while none arrived. */
    Integer relayed(String text) {
        // a copy: the service's reader thread adds to the shadow's synchronized list meanwhile
        for (Intent i : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // Walks the broadcasts in the order they were sent and returns at the first match.
            // Every MESSAGE_ACTION broadcast must carry a data string, since contains is called on
            // it.
            if (MESSAGE_ACTION.equals(i.getAction()) && i.getStringExtra("data").contains(text)) {
                return i.getIntExtra("dataType", 0);
            }
        }
        return null;
    }

    Integer awaitRelayed(String text) throws InterruptedException {
        // Relaying happens on the service's reader thread, so this polls in real time every 20 ms
        // for up to 10 s. On timeout it returns null, which the assertion then reports.
        long end = System.currentTimeMillis() + 10000;
        while (relayed(text) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return relayed(text);
    }

    @Test
    public void screenResumeStartsTheServiceWhichRelaysTheCameraPushes() throws Exception {
        Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        // Robolectric only records the start request, so the test builds the service itself from
        // that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), start.getComponent().getClassName());
        // Start flags 0 and start id 1.
        ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
        MessageService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("616", notification.getChannelId());
        assertEquals(DeviceManagerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Starting the service also schedules the heartbeat.
        assertNotNull(HeartbeatManager.getInstance().heartbeatTask);

        // As PreviewActivity asks for a BelbeFen camera's message channel
        Intent init = new Intent(MessageReceiver.ACTION_COMMUNICATION_INIT);
        init.putExtra(MessageReceiver.EXTRA_COMMUNICATION_TYPE, 1);
        init.putExtra(MessageReceiver.EXTRA_COMMUNICATION_PORT, DashcamStandIn.BELBEFEN_PORT);
        init.putExtra(MessageReceiver.EXTRA_COMMUNICATION_IP, "192.168.169.1");
        app.sendBroadcast(init);
        // Idling lets MessageReceiver handle the init on the main looper. The connection itself is
        // then awaited in real time, for up to 10 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.awaitConnection(DashcamStandIn.BELBEFEN_PORT, 10000));

        camera.pushEvent("STATEMNG_START", "SUCCESS", "");
        camera.pushLine(DashcamStandIn.BELBEFEN_PORT, "{\"eventid\":\"GPS_RTDATA\",\"info\":\"fix\"}");
        // The pushed event is relayed with dataType 1 and the raw GPS line with dataType 2; these
        // are the same types SelfTestBase sends for events.
        assertEquals(Integer.valueOf(1), awaitRelayed("STATEMNG_START"));
        assertEquals(Integer.valueOf(2), awaitRelayed("GPS_RTDATA"));

        app.sendBroadcast(new Intent(MessageReceiver.ACTION_EXIT_SERVICE));
        // 100 ms of looper time lets the exit broadcast stop the foreground state and clear the
        // heartbeat task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(HeartbeatManager.getInstance().heartbeatTask);
    }

    @Test
    public void heartbeatReachesTheCameraWhileThePhoneIsOnItsNetwork() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("BelbeFen_A1B2");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Both the SSID and a connected TYPE_WIFI network are set before the service starts, so
        // the service sees the phone on the camera's network from its first heartbeat.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Built with no start intent, unlike the first test.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        HeartbeatManager heartbeat = HeartbeatManager.getInstance();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s of real time, since the heartbeat runs off the main
        // looper. The assertion needs a value above 0, so a heartbeat time of 0 also fails.
        while (heartbeat.lastSendTime < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no heartbeat answered", heartbeat.lastSendTime > 0);
    }
}
