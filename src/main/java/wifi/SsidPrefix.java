package wifi;

import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

/** The fixed head of the connected camera's SSID: the entry of SsidUtils.headList it starts with. */
public final class SsidPrefix {

    public static String prefix() {
        String ssid = Utility.cameraDevice.streamConfig.ssid;
        if (ssid != null && SsidUtils.headList != null) {
            ssid = SsidUtils.removeQuotes(ssid);
            for (String head : SsidUtils.headList) {
                if (head.length() > 0 && ssid.startsWith(head)) {
                    return head;
                }
            }
        }
        return "";
    }
}
