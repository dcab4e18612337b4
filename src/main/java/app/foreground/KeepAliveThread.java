package app.foreground;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.service.KeepAliveService;

/**
 * Runs while the keep-alive service is up: every few seconds, while the service is enabled, it
 * counts one more keep-alive round and logs it. It ends once onDestroy clears running.
 */
public final class KeepAliveThread extends Thread {
    public final KeepAliveService service;

    public KeepAliveThread(KeepAliveService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        while (service.running) {
            if (service.enabled) {
                service.restartCount++;
                g_2.l("KeepAliveService", "keep alive " + service.restartCount);
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
