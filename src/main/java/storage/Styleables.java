package storage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

/**
 * Save-to-phone flow: ConfirmForActivity with action "save" (result dlgType 10), then
 * DlgForProcessActivity copies the files out of the app's folder (progressType 4, result
 * dlgType 9). Also two small checks the players and the album use.
 */
public final class Styleables {

    public final void confirmSave(Activity activity) {
        Intent intent = new Intent(activity, ConfirmForActivity.class);
        intent.putExtra("action", "save");
        activity.startActivityForResult(intent, 0);
    }

    /** Called once the storage permission is granted: the same confirmation as confirmSave. */
    public final void doOperate(Activity activity) {
        confirmSave(activity);
    }

    public final void saveFiles(ArrayList<FileItem> fileItems, ArrayList<Integer> ids, Activity activity) {
        Utility.fileItems = fileItems;
        Intent intent = new Intent(activity, DlgForProcessActivity.class);
        intent.putExtra("progressType", 4);
        intent.putExtra("nTaskIDArray", ids);
        activity.startActivityForResult(intent, 0);
    }

    /** Null, or an empty text. */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    /** The camera identified itself (its attributes carry a firmware package name). */
    public static boolean isSupportedDevice(DeviceAttr attr) {
        return attr != null && !TextUtils.isEmpty(attr.getVersionPackageName());
    }
}
