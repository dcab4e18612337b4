package h8;

import java.io.IOException;

/**
 * Keeps a connection to the camera's message port on a background thread and passes what it
 * reads to the callback. After a failure or the camera closing the connection it calls
 * onSocketAlert and tries again after RETRY_DELAY ms, until onDestroy().
 */
public abstract class SocketClient {

    public static final int RETRY_DELAY = 3000;
    public static final int CONNECT_TIMEOUT = 5000;

    public String host;
    public int port;
    public volatile SocketCallback callback;
    public volatile boolean running;
    public Thread thread;

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        session();
                        if (running) {
                            alert("connection closed by " + host + ":" + port);
                        }
                    } catch (IOException e) {
                        if (running) {
                            alert(e.toString());
                        }
                    }
                    if (!running) {
                        break;
                    }
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the thread and closes the connection. */
    public void onDestroy() {
        running = false;
        close();
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Connects and reads until the connection ends (returns) or fails (throws). */
    protected abstract void session() throws IOException;

    /** Closes the current connection so that a blocked read returns. */
    protected abstract void close();

    protected void deliver(String data) {
        SocketCallback cb = callback;
        if (cb != null && running) {
            cb.onSocketMessage(getClass().getSimpleName(), data);
        }
    }

    protected void alert(String text) {
        SocketCallback cb = callback;
        if (cb != null) {
            cb.onSocketAlert(text);
        }
    }
}
