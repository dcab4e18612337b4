/*
 * Disconnects the current Wi-Fi, forgets the network named after the first saved device, and then
 * opens the offline map. OfflineMapDialogShower uses this listener as its dialog's confirm action.
 */
package app.preview.tasks;

import android.content.Context;
import android.view.View;

import com.taldeza.dv.activitys.preview.PreviewActivity;
import com.selnelor.cameralib.bean.DevInfo;
import com.selnelor.cameralib.utils.LocalDevicePwdManager;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

import map.MapManager;
import util.WifiDisconnectCallback;
import wifi.WifiRemoveCallback;

public final class WifiForgetClickListener implements View.OnClickListener {
    public final PreviewActivity activity;

    public WifiForgetClickListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Context context = activity;
        WifiUtils.withContext(context).disconnect(new WifiDisconnectCallback());
        List loadDevList = LocalDevicePwdManager.getInstance().loadDevList(context.getApplicationContext());
        // Only the first saved device's network is removed. With a null or empty list this step is
        // skipped and the map still opens.
        if (loadDevList != null && loadDevList.size() > 0) {
            WifiUtils.withContext(context).remove(((DevInfo) loadDevList.get(0)).getName(), new WifiRemoveCallback());
        }
        // The outcomes of disconnect and remove go to their callbacks; this line does not check
        // them.
        MapManager.getInstance().openOfflineMap();
    }
}
