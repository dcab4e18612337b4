package app.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.Utility;

import device.DeviceApi;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import protocol.ProtocolState;
import standin.DashcamStandIn;
import standin.DashcamState;

/** Starts the dashcam stand-in as the JVM's SOCKS proxy for each test and connects Utility.cameraDevice. */
public abstract class DashcamTestBase {

    /** SSID, gateway address and protocol name of the five camera kinds, as the scan screen meets them. */
    protected static final String[][] CAMERAS = {
            {"fvDvr_A1B2", "192.168.201.1", DashcamState.DVR},
            {"HimDvr_A1B2", "192.168.1.1", DashcamState.MSTART},
            {"CarDV_HZ_A1B2", "192.168.1.1", DashcamState.NORTANO},
            {"BelbeFen_A1B2", "192.168.0.1", DashcamState.BELBEFEN},
            {"CarDV_A1B2", "192.168.169.1", DashcamState.EEASYTECH},
    };

    protected DashcamStandIn cam;
    protected final CameraDevice device = Utility.cameraDevice;

    @Before
    public void startCamera() throws Exception {
        cam = new DashcamStandIn().start();
        cam.installProxy();
        Utility.initStorage(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopCamera() {
        cam.stop();
        cam.uninstallProxy();
    }

    /** As DeviceManagerActivity does once Wi-Fi is up: the gateway's ".1" address, then initProtocol. */
    protected DeviceApi connect(String protocol) {
        for (String[] c : CAMERAS) {
            if (c[2].equals(protocol)) {
                ProtocolState.current = null;
                device.protocolPrefixes = null;
                device.streamProtocol = null;
                device.sdCardInfo = null;
                device.deviceAttr = new DeviceAttr();
                device.deviceIp = c[1];
                device.initProtocol(c[0], c[1]);
                return device.getStreamProtocol();
            }
        }
        throw new IllegalArgumentException(protocol);
    }

    /** Runs the main looper and lets worker threads answer until the condition holds (at most millis). */
    protected static boolean waitUpTo(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Leaves the proxy pointing at the closed port, so every request finds no camera. */
    protected void unplugCamera() {
        int port = cam.getSocksPort();
        cam.stop();
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(port));
    }
}
