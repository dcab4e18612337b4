// Stand-in for the dashcam device (not a library; a device is not rebuilt): a local SOCKS proxy that
// answers the camera addresses itself (HTTP on 80 for the five protocols, message sockets 9002 and
// 5000, RTSP 554 held open), relays every other address, and a UDP port for HimDvr's 49142 messages.
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use: {@code DashcamStandIn cam = new DashcamStandIn().start(); cam.installProxy();} then the app's
 * HttpURLConnection, OkHttp and java.net.Socket connections to 192.168.x.x reach it; {@code stop()}
 * at the end. The state (recording, card, files, settings, Wi-Fi, clock) is in {@link #state()}.
 */
public final class DashcamStandIn {

    public static final int HTTP_PORT = 80;
    public static final int RTSP_PORT = 554;
    public static final int BELBEFEN_PORT = 9002;
    public static final int EEASYTECH_PORT = 5000;
    public static final int HIMDVR_UDP_PORT = 49142;

    private static final String[] CAMERA_HOSTS = {
            "192.168.0.1", "192.168.1.1", "192.168.1.254", "192.168.169.1", "192.168.201.1"};

    private final DashcamState state = new DashcamState();
    private final DashcamReplies replies = new DashcamReplies(state, this);
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<Socket> channels = new CopyOnWriteArrayList<>();
    private final Set<SocketAddress> udpPeers = ConcurrentHashMap.newKeySet();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket socks;
    private DatagramSocket udp;
    private volatile boolean running;
    private boolean proxyInstalled;

    /** True for the camera addresses the app's code names (the stand-in answers these itself). */
    public static boolean isCameraHost(String host) {
        if (host == null) {
            return false;
        }
        for (String h : CAMERA_HOSTS) {
            if (h.equals(host)) {
                return true;
            }
        }
        return host.startsWith("192.72.1.");
    }

    /** Opens the SOCKS port (127.0.0.1, ephemeral) and the UDP port (127.0.0.1:49142 when free). */
    public synchronized DashcamStandIn start() throws IOException {
        if (running) {
            return this;
        }
        socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), HIMDVR_UDP_PORT));
        } catch (BindException e) {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        running = true;
        daemon("dashcam-socks", this::acceptLoop);
        daemon("dashcam-udp", this::udpLoop);
        // Makes the media bytes now, so the first file list is not slowed by ffmpeg
        daemon("dashcam-media", () -> {
            DashcamState.videoBytes();
            DashcamState.photoBytes();
            DashcamState.thumbBytes();
        });
        return this;
    }

    /** Closes every port and connection; removes the proxy settings if this stand-in set them. */
    public synchronized void stop() {
        running = false;
        closeQuietly(socks);
        if (udp != null) {
            udp.close();
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        open.clear();
        channels.clear();
        udpPeers.clear();
        if (proxyInstalled) {
            uninstallProxy();
        }
    }

    public int getSocksPort() {
        return socks.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    /**
     * Points the JVM at this stand-in: socksProxyHost/socksProxyPort (HttpURLConnection, OkHttp and
     * plain Sockets to 192.168.x.x go through it; the JDK's default socksNonProxyHosts keeps
     * localhost/127.* direct) and dashcam.udp.host/dashcam.udp.port for the HimDvr UDP client.
     */
    public synchronized void installProxy() {
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(getSocksPort()));
        System.setProperty("dashcam.udp.host", "127.0.0.1");
        System.setProperty("dashcam.udp.port", String.valueOf(getUdpPort()));
        proxyInstalled = true;
    }

    public synchronized void uninstallProxy() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
        System.clearProperty("dashcam.udp.host");
        System.clearProperty("dashcam.udp.port");
        proxyInstalled = false;
    }

    // ---------------------------------------------------------------- state for tests

    /** The whole device state (synchronize on it for compound changes). */
    public DashcamState state() {
        return state;
    }

    public boolean isRecording() {
        return state.recording;
    }

    /** Starts/stops recording as the device's own button would; pushes the state event. */
    public boolean setRecording(boolean on) {
        boolean was = state.recording;
        boolean ok = state.setRecording(on);
        if (ok && was != on) {
            pushEvent(on ? "STATEMNG_START" : "STATEMNG_STOP", "SUCCESS", "");
        }
        return ok;
    }

    /** Starts an emergency recording as the device's collision sensor would; pushes the state event. */
    public void startEmergencyRecording() {
        state.emergencyRecording = true;
        pushEvent("STATEMNG_EMR_BEGIN", "SUCCESS", "");
    }

    /** One of DashcamState.SD_* values. */
    public String getSdState() {
        return state.sdState;
    }

    /** Puts the card in a state (DashcamState.SD_*); a removed card pushes STORAGEMNG_DEV_UNPLUGED. */
    public void setSdState(String sdState) {
        synchronized (state) {
            state.sdState = sdState;
            if (!sdState.equals(DashcamState.SD_OK)) {
                state.recording = false;
            }
        }
        if (sdState.equals(DashcamState.SD_NONE)) {
            pushEvent("STORAGEMNG_DEV_UNPLUGED", "SUCCESS", "SDPROMPT_OUT");
        }
    }

    /** The files on the card, newest first; cam -1 for all cameras, kind null for all kinds. */
    public List<DashcamState.Media> files(int cam, String kind) {
        return state.list(cam, kind);
    }

    public DashcamState.Media addFile(int cam, String kind, long time, int durationSec) {
        return state.addMedia(cam, kind, time, durationSec);
    }

    /** protocol is a DashcamState protocol name (DVR, MSTART, NORTANO, BELBEFEN, EEASYTECH). */
    public String getSetting(String protocol, String key) {
        return state.get(protocol, key);
    }

    public boolean setSetting(String protocol, String key, String value) {
        return state.set(protocol, key, value);
    }

    public String getWifiSsid() {
        return state.wifiSsid;
    }

    public String getWifiKey() {
        return state.wifiKey;
    }

    /** The last firmware package the app uploaded, or null. */
    public byte[] getFirmware() {
        return state.firmware;
    }

    /** Lines the app sent on the message sockets (TCP 9002/5000 and UDP 49142), in arrival order. */
    public List<String> receivedLines() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Sends one line to the app on a message port: 9002 (BelbeFen) or 5000 (eeasytech) to every open
     * connection to that port, 49142 to every UDP peer that has sent something. Returns the receivers.
     */
    public int pushLine(int port, String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        int n = 0;
        if (port == HIMDVR_UDP_PORT) {
            for (SocketAddress peer : udpPeers) {
                try {
                    udp.send(new DatagramPacket(bytes, bytes.length - 1, peer));
                    n++;
                } catch (IOException e) {
                    udpPeers.remove(peer);
                }
            }
            return n;
        }
        for (Socket s : channels) {
            if (!Integer.valueOf(port).equals(channelPort(s))) {
                continue;
            }
            try {
                OutputStream out = s.getOutputStream();
                synchronized (s) {
                    out.write(bytes);
                    out.flush();
                }
                n++;
            } catch (IOException e) {
                channels.remove(s);
            }
        }
        return n;
    }

    /**
     * Pushes a device state event on both TCP message ports as JSON
     * {"mode","eventid","arg1","result","payload"} (e.g. STATEMNG_START / SUCCESS).
     */
    public int pushEvent(String eventId, String result, String payload) {
        String line = "{\"mode\":" + DashcamReplies.q(state.workMode) + ",\"eventid\":" + DashcamReplies.q(eventId)
                + ",\"arg1\":\"\",\"result\":" + DashcamReplies.q(result) + ",\"payload\":" + DashcamReplies.q(payload) + "}";
        return pushLine(BELBEFEN_PORT, line) + pushLine(EEASYTECH_PORT, line);
    }

    /**
     * Pushes a position as each channel carries it (NMEA RMC sentence inside): 9002
     * {"eventid":"GPS_RTDATA","info":"$GPRMC,..."}, 5000 {"msgid":"gps","info":{"value":"$GPRMC,..."}},
     * UDP 49142 "Pos=$GPRMC,...".
     */
    public int pushGps(double lat, double lon, double kmh) {
        String rmc = DashcamState.rmc(state.now(), lat, lon, kmh);
        return pushLine(BELBEFEN_PORT, "{\"eventid\":\"GPS_RTDATA\",\"info\":" + DashcamReplies.q(rmc) + "}")
                + pushLine(EEASYTECH_PORT, "{\"msgid\":\"gps\",\"info\":{\"value\":" + DashcamReplies.q(rmc) + "}}")
                + pushLine(HIMDVR_UDP_PORT, "Pos=" + rmc);
    }

    /** Open connections (TCP ports) or known peers (UDP 49142) on a message port. */
    public int connectionCount(int port) {
        if (port == HIMDVR_UDP_PORT) {
            return udpPeers.size();
        }
        int n = 0;
        for (Socket s : channels) {
            if (Integer.valueOf(port).equals(channelPort(s))) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the app has a connection on the port (or has sent a UDP packet); false on timeout. */
    public boolean awaitConnection(int port, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (connectionCount(port) == 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // ---------------------------------------------------------------- SOCKS

    private final ConcurrentHashMap<Socket, Integer> channelPorts = new ConcurrentHashMap<>();

    private Integer channelPort(Socket s) {
        return channelPorts.get(s);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socks.accept();
                open.add(s);
                daemon("dashcam-conn", () -> {
                    try {
                        handshake(s);
                    } catch (IOException | RuntimeException e) {
                        // peer went away
                    } finally {
                        closeQuietly(s);
                        open.remove(s);
                        channels.remove(s);
                        channelPorts.remove(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** SOCKS5 (no auth) or SOCKS4/4a CONNECT, then the camera service or a relay. */
    private void handshake(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        int version = in.readUnsignedByte();
        String host;
        int port;
        boolean v5 = version == 5;
        if (v5) {
            int n = in.readUnsignedByte();
            boolean noAuth = false;
            for (int i = 0; i < n; i++) {
                noAuth |= in.readUnsignedByte() == 0;
            }
            out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xff)});
            out.flush();
            if (!noAuth) {
                return;
            }
            in.readUnsignedByte();
            int cmd = in.readUnsignedByte();
            in.readUnsignedByte();
            int atyp = in.readUnsignedByte();
            if (atyp == 1) {
                byte[] a = new byte[4];
                in.readFully(a);
                host = InetAddress.getByAddress(a).getHostAddress();
            } else if (atyp == 3) {
                byte[] a = new byte[in.readUnsignedByte()];
                in.readFully(a);
                host = new String(a, StandardCharsets.US_ASCII);
            } else if (atyp == 4) {
                byte[] a = new byte[16];
                in.readFully(a);
                host = InetAddress.getByAddress(a).getHostAddress();
            } else {
                reply(out, true, 8);
                return;
            }
            port = in.readUnsignedShort();
            if (cmd != 1) {
                reply(out, true, 7);
                return;
            }
        } else if (version == 4) {
            int cmd = in.readUnsignedByte();
            port = in.readUnsignedShort();
            byte[] a = new byte[4];
            in.readFully(a);
            readZeroTerminated(in);
            if (a[0] == 0 && a[1] == 0 && a[2] == 0 && a[3] != 0) {
                host = readZeroTerminated(in);
            } else {
                host = InetAddress.getByAddress(a).getHostAddress();
            }
            if (cmd != 1) {
                reply(out, false, 0x5b);
                return;
            }
        } else {
            return;
        }

        if (!isCameraHost(host)) {
            relay(s, out, v5, host, port);
            return;
        }
        if (port != HTTP_PORT && port != RTSP_PORT && port != BELBEFEN_PORT && port != EEASYTECH_PORT) {
            reply(out, v5, v5 ? 5 : 0x5b);
            return;
        }
        reply(out, v5, v5 ? 0 : 0x5a);
        if (port == HTTP_PORT) {
            DashcamHttp.serve(s, host, replies);
        } else if (port == RTSP_PORT) {
            drain(s.getInputStream());
        } else {
            channelPorts.put(s, port);
            channels.add(s);
            BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                received.add(line);
            }
        }
    }

    private void relay(Socket s, OutputStream out, boolean v5, String host, int port) throws IOException {
        Socket target = new Socket(java.net.Proxy.NO_PROXY);
        try {
            target.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            reply(out, v5, v5 ? 5 : 0x5b);
            closeQuietly(target);
            return;
        }
        open.add(target);
        reply(out, v5, v5 ? 0 : 0x5a);
        daemon("dashcam-relay", () -> {
            try {
                pump(target.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                // closed
            } finally {
                closeQuietly(s);
            }
        });
        try {
            pump(s.getInputStream(), target.getOutputStream());
        } finally {
            closeQuietly(target);
            open.remove(target);
        }
    }

    private static void reply(OutputStream out, boolean v5, int code) throws IOException {
        if (v5) {
            out.write(new byte[]{5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0});
        } else {
            out.write(new byte[]{0, (byte) code, 0, 0, 0, 0, 0, 0});
        }
        out.flush();
    }

    private static String readZeroTerminated(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte()) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        while (in.read(buf) >= 0) {
            // an RTSP client is kept connected; nothing is streamed
        }
    }

    // ---------------------------------------------------------------- UDP (HimDvr 49142)

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udpPeers.add(p.getSocketAddress());
                // An empty datagram only announces the client
                if (p.getLength() > 0) {
                    received.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim());
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs the stand-in on its own and prints its ports (for trying it with curl --socks5). */
    public static void main(String[] args) throws Exception {
        DashcamStandIn cam = new DashcamStandIn().start();
        System.out.println("dashcam stand-in: SOCKS 127.0.0.1:" + cam.getSocksPort() + ", UDP 127.0.0.1:" + cam.getUdpPort());
        Thread.currentThread().join();
    }
}
