/*
 * Prepares a batch of camera files for download and opens the progress activity. prepareDownload
 * makes sure the local download folder exists. It then splits the list into files already present
 * and pendingFiles still missing, and either asks the user about the duplicates or starts
 * downloading everything. startProcessActivity passes the chosen list through Utility.fileItems;
 * option 3 selects only the pending files.
 */
package app.activate;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.DownloadExceptionActivity;
import com.selnelor.cameralib.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public final class FileDownloadHelper {
    public ArrayList<FileItem> fileList;
    public ArrayList<FileItem> pendingFiles = new ArrayList<>();

    public final void startProcessActivity(Activity activity, String SSID, int fileProgressOption) {
        Intent intent = new Intent(activity, DlgForProcessActivity.class);
        ArrayList<FileItem> files = this.fileList;
        // Option 3 sends only the missing files, and nothing starts when none remain.
        if (fileProgressOption == 3) {
            if (this.pendingFiles.size() == 0) {
                return;
            }
            files = this.pendingFiles;
        }
        // The list travels through a static field, not the intent. The result comes back under
        // request code 54.
        Utility.fileItems = files;
        intent.putExtra("progressType", 2);
        intent.putExtra("option", fileProgressOption);
        intent.putExtra("SSID", SSID);
        activity.startActivityForResult(intent, 54);
    }

    public final void prepareDownload(ArrayList<FileItem> fileItems, String SSID, Activity activity) {
        // With no storage directory the call does nothing, and pendingFiles from an earlier batch
        // stay as they were.
        if (Utility.storageDir != null) {
            this.pendingFiles.clear();
            String fileFoldName = Utility.cameraDevice.getStreamProtocol().getDownloadDir();
            String imageDir = Utility.storageDir.getAbsolutePath() + "/" + fileFoldName + "/";
            g_2.l("FileDownload", "imageDir = " + imageDir);
            File imageFold = new File(imageDir);
            // A failed mkdirs is only logged, and preparation goes on.
            if (!imageFold.exists() && !imageFold.mkdirs()) {
                g_2.l("FileDownload", imageFold.getAbsolutePath() + " mkdirs() failed");
            }
            // Files already present locally are counted; the rest are queued for download
            int excepFileNum = 0;
            int index = 0;
            while (index < fileItems.size()) {
                if (fileItems.get(index).exists()) {
                    excepFileNum++;
                } else {
                    this.pendingFiles.add(fileItems.get(index));
                }
                index++;
            }
            // fileList keeps the full batch, duplicates included, for later option-1 launches.
            this.fileList = fileItems;
            // Example: of three items where one exists, pendingFiles holds two and SameFileCount
            // is 1. The duplicate prompt then opens instead of the download.
            if (excepFileNum > 0) {
                Intent intent = new Intent(activity, DownloadExceptionActivity.class);
                intent.putExtra("SameFileCount", excepFileNum);
                activity.startActivityForResult(intent, 0);
                return;
            }
            startProcessActivity(activity, SSID, 1);
        }
    }
}
