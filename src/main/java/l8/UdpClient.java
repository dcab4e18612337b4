package l8;

import h8.SocketClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Receives the camera's UDP datagrams (one message each) on the given port, from any sender.
 */
public class UdpClient extends SocketClient {

    public volatile DatagramSocket socket;

    @Override
    protected void session() throws IOException {
        // Test setting: with system property dashcam.udp.host, datagrams go to / come from that host (one datagram to host:port announces the client) instead of the port's broadcasts.
        String override = System.getProperty("dashcam.udp.host");
        DatagramSocket s;
        if (override != null) {
            s = new DatagramSocket();
        } else {
            s = new DatagramSocket(null);
            try {
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(port));
            } catch (IOException | RuntimeException e) {
                s.close();
                throw e;
            }
        }
        socket = s;
        try {
            if (override != null) {
                InetAddress target = InetAddress.getByName(override);
                s.connect(target, port);
                s.send(new DatagramPacket(new byte[]{1}, 1, target, port));
            }
            byte[] buffer = new byte[4096];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                deliver(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            }
        } finally {
            s.close();
        }
    }

    @Override
    protected void close() {
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
