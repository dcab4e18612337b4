package app.devicemanager.listeners;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;

public final class DeviceScanThread extends Thread {
    public final DeviceScanActivity activity;

    public DeviceScanThread(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Restarts the Wi-Fi scan. The tree has no filtered scanner and its two SSID filters were
        // never set, so this is the plain scan; the receiver lists the new results.
        activity.wifiManager.startScan();
    }
}
