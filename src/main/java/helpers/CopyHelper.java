/*
 * Starts the two screens for copying camera files to the SD card: confirmCopy asks the user first,
 * and copyFiles then starts the copy for the given task ids.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

/**
 * Copy-to-SD flow: ConfirmForActivity with action "copy" (result dlgType 8), then
 * DlgForProcessActivity runs the camera-side copy (progressType 3, result dlgType 7).
 */
public final class CopyHelper {

    public final void confirmCopy(Activity activity) {
        Intent intent = new Intent(activity, ConfirmForActivity.class);
        intent.putExtra("action", "copy");
        activity.startActivityForResult(intent, 0);
    }

    public final void copyFiles(ArrayList<FileItem> fileItems, ArrayList<Integer> ids, Activity activity) {
        // The file list goes through the static Utility.fileItems rather than the intent, so it
        // must be set before the progress screen starts.
        Utility.fileItems = fileItems;
        Intent intent = new Intent(activity, DlgForProcessActivity.class);
        intent.putExtra("progressType", 3);
        intent.putExtra("nTaskIDArray", ids);
        activity.startActivityForResult(intent, 0);
    }
}
