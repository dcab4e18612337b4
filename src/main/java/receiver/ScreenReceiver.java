package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered for screen on/off and close-system-dialogs broadcasts by every BaseActivity and by
 * MessageService. It only logs them; its listener declares no callbacks.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenListener {
    }

    public ScreenListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScreenReceiver", "onReceive " + intent.getAction());
    }
}
