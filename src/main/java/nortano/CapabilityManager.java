package nortano;

import android.content.Context;

import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.taldeza.dv.aigz.R;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Holds the settings list the Nortano and Dvr protocols build for the camera, with the menu
 * they were built from and the device attributes they are filtered by.
 */
public final class CapabilityManager {
    public ArrayList<CommCapability> capabilities;
    public Context context;
    public DeviceAttr deviceAttr;
    public JSONArray setItemXml;

    public CapabilityManager(Context context) {
        this.context = context;
    }

    /** The first entry whose key equals key, or null when there is no list or no match. */
    public final CommCapability getCapability(String key) {
        if (this.capabilities == null) {
            return null;
        }
        for (CommCapability capability : this.capabilities) {
            if (capability.getKey().equals(key)) {
                return capability;
            }
        }
        return null;
    }

    /**
     * Gives the click entries their action: format ("10001") asks before formatting, restore
     * ("10002") before resetting, about ("10003") opens the device page. Other keys are left
     * unchanged.
     */
    public final void initCapability(CommCapability capability) {
        switch (capability.getKey()) {
            case "10001":
            case "16":
                capability.setActionType(2);
                capability.setDialogTitle(context.getString(R.string.warning));
                capability.setDialogContent(context.getString(R.string.format_the_sd_card_tip));
                capability.setGroupBottom(true);
                return;
            case "10002":
                capability.setActionType(3);
                capability.setDialogTitle(context.getString(R.string.warning));
                capability.setDialogContent(context.getString(R.string.restore_settings));
                return;
            case "10003":
            case "getdeviceattr.cgi?":
                capability.setActionType(4);
                return;
            default:
                return;
        }
    }
}
