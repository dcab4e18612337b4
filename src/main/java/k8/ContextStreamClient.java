/*
 * Connects to host:port and passes the bytes of each read, decoded as UTF-8, to deliver, so
 * message boundaries follow however the data arrives. The socket sits in a volatile field so that
 * close() can end a connect or read that is blocked.
 */
package k8;

import android.content.Context;

import h8.SocketClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** TCP connection whose data is not line-based: each chunk read is passed on as one message. */
public class ContextStreamClient extends SocketClient {

    public final Context context;
    public volatile Socket socket;

    public ContextStreamClient(Context context) {
        this.context = context;
    }

    @Override
    protected void session() throws IOException {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            InputStream in = s.getInputStream();
            // At most 4096 bytes per read; n is the count actually read, so only buffer[0..n) is
            // decoded.
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only when the peer closes and blocks otherwise, so running is seen
            // only after data arrives or the socket is closed.
            while (running && (n = in.read(buffer)) != -1) {
                deliver(new String(buffer, 0, n, "UTF-8"));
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
