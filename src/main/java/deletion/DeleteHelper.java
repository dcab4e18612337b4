package deletion;

import android.app.Activity;
import android.content.Intent;

import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.ConfirmForActivity;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

/**
 * Delete flow of the album and the players: ConfirmForActivity asks (result dlgType 3), then
 * DlgForProcessActivity runs the delete (progressType 1, result dlgType 4).
 */
public final class DeleteHelper {

    public final void confirmDelete(Activity activity) {
        Intent intent = new Intent(activity, ConfirmForActivity.class);
        intent.putExtra("action", "delete");
        activity.startActivityForResult(intent, 0);
    }

    /** The list travels through Utility.fileItems; ids are the rows' path IDs. */
    public final void deleteFiles(ArrayList<FileItem> fileItems, ArrayList<Integer> ids, Activity activity) {
        Utility.fileItems = fileItems;
        Intent intent = new Intent(activity, DlgForProcessActivity.class);
        intent.putExtra("progressType", 1);
        intent.putExtra("nTaskIDArray", ids);
        activity.startActivityForResult(intent, 0);
    }
}
