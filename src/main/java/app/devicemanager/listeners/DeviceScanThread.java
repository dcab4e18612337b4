package app.devicemanager.listeners;

import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.selnelor.cameralib.utils.SsidUtils;

public final class DeviceScanThread extends Thread {
    public final DeviceScanActivity activity;

    public DeviceScanThread(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stops any running scan so the new one uses the current filter values.
        activity.scanner.stopScan();
        activity.scanner.startScan(SsidUtils.normalize(activity.firstFilter), SsidUtils.normalize(activity.secondFilter));
    }
}
