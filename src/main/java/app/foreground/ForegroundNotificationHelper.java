/*
 * Puts the message service into the foreground with a persistent notification. The first call gets
 * the notification manager, checks by reflection that a foreground API exists and builds the
 * notification, using a channel on API 26 and later. It also adds a tap action that opens the
 * device manager. Later calls reuse the stored notification, and every call starts the foreground
 * service under notification id 1.
 */
package app.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.service.MessageService;

public final class ForegroundNotificationHelper {
    /**
     * Parameter type lists for the reflective lookups of setForeground, startForeground and
     * stopForeground.
     */
    public static final Class<?>[] setForegroundSignature = new Class[]{Boolean.TYPE};
    public static final Class<?>[] startForegroundSignature = new Class[]{Integer.TYPE, Notification.class};
    public static final Class<?>[] stopForegroundSignature = new Class[]{Boolean.TYPE};
    public String NOTIFICATION_CHANNEL_NAME;
    public NotificationManager notificationManager;
    public Notification notification;
    public Object[] oneArgBuffer = new Object[1];
    public Object[] stopArgBuffer = new Object[1];
    public Object[] twoArgBuffer = new Object[2];
    public MessageService service;

    public ForegroundNotificationHelper(MessageService service) {
        this.NOTIFICATION_CHANNEL_NAME = "";
        this.service = service;
    }

    public final void startForegroundNotification() {
        // Builds only when either stored object is missing, so repeated calls share one
        // notification.
        if (this.notificationManager == null || this.notification == null) {
            this.notificationManager = (NotificationManager) this.service.getSystemService("notification");
            // Probe for the foreground API; it is fatal only when neither startForeground nor setForeground exists
            boolean hasStartForeground = true;
            try {
                // A missing method here is recorded; the setForeground lookup below aborts only if both are missing.
                MessageService.class.getMethod("startForeground", startForegroundSignature);
                MessageService.class.getMethod("stopForeground", stopForegroundSignature);
            } catch (NoSuchMethodException e) {
                hasStartForeground = false;
            }
            try {
                // This lookup uses the service's runtime class, while the startForeground pair is
                // looked up on MessageService itself.
                this.service.getClass().getMethod("setForeground", setForegroundSignature);
            } catch (NoSuchMethodException e2) {
                if (!hasStartForeground) {
                    throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
                }
            }
            Notification.Builder builder = new Notification.Builder(this.service);
            this.NOTIFICATION_CHANNEL_NAME = this.service.getString(R.string.aigz_app_name);
            // From API 26 a notification must name a registered channel, so the builder gets the
            // id and the manager creates the channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("616", this.NOTIFICATION_CHANNEL_NAME, 2);
                builder.setChannelId("616");
                this.notificationManager.createNotificationChannel(channel);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(this.service.getResources(), R.drawable.camera_blue));
            builder.setSmallIcon(R.drawable.camera_blue);
            builder.setTicker(this.service.getString(R.string.aigz_app_name));
            builder.setContentTitle(this.service.getString(R.string.aigz_app_name));
            this.notification = builder.build();
            Intent netIntent = new Intent(this.service, DeviceManagerActivity.class);
            netIntent.setFlags(603979776);
            PendingIntent pending = PendingIntent.getActivity(this.service, 0, netIntent, 67108864);
            // The tap action is set on the built notification directly, not through the builder.
            this.notification.contentIntent = pending;
        }
        // The same id is passed on every call, so repeated calls update one foreground
        // notification.
        this.service.startForeground(1, this.notification);
    }
}
