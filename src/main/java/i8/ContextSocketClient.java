package i8;

import android.content.Context;

import j8.TcpClient;

/** TCP line client of the HiSilicon cameras (port 9002); keeps the application context. */
public class ContextSocketClient extends TcpClient {

    public final Context context;

    public ContextSocketClient(Context context) {
        this.context = context;
    }
}
