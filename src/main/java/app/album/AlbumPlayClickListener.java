/*
 * Opens BackPlayVlcActivity for the selected album entry. It hands over the whole image-item list
 * through a static field, and the selected item's index in that list as an intent extra.
 */
package app.album;

import android.content.Intent;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

public final class AlbumPlayClickListener implements View.OnClickListener {
    public final AlbumActvity activity;

    public AlbumPlayClickListener(AlbumActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only browse type 1 (local album) reacts; clicks for any other type do nothing. selectedPosition must be
        // a valid index into pathConnections.
        if (activity.browseType == 1) {
            FileItem selected = activity.pathConnections.get(activity.selectedPosition).getFileItem();
            g_2.l("AlbumActvity", "查看视频 goVideoPlayActivityToTranscode");
            ArrayList list = activity.fileListManager.getImageItems(activity.pathConnections);
            Intent intent = new Intent(activity, BackPlayVlcActivity.class);
            // The start index is the selected file's position in the freshly built list; indexOf
            // yields -1 when the list holds no equal item.
            intent.putExtra("start", list.indexOf(selected));
            // The list travels through the static Utility.selectedFiles rather than the intent,
            // and it is assigned before startActivityForResult, so it is already in place when the
            // playback activity launches.
            Utility.selectedFiles = list;
            intent.putExtra("isTranscode", true);
            activity.startActivityForResult(intent, 0);
        }
    }
}
