/*
 * Connects to host:port, decodes the stream as UTF-8 and hands each line, with its terminator
 * stripped, to deliver until running turns false, the peer closes or a read fails.
 */
package j8;

import h8.SocketClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/** TCP connection to the camera; each line it sends is one message. */
public class TcpClient extends SocketClient {

    public volatile Socket socket;

    @Override
    protected void session() throws IOException {
        Socket s = new Socket();
        // Set before connecting so that close() can also abort a connect that is still pending.
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // running is checked only between lines; a readLine blocked waiting for data ends when
            // close() shuts the socket, which makes it throw.
            while (running && (line = reader.readLine()) != null) {
                deliver(line);
            }
        } finally {
            s.close();
        }
    }

    @Override
    protected void close() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
