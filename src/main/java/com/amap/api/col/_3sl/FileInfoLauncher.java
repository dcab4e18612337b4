package com.amap.api.col._3sl;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;

import com.selnelor.cameralib.ui.dialog.FileInfoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the file-info dialog for a file path. Size and time are known only for a local file; for
 * a camera URL the dialog shows the name and location.
 */
public final class FileInfoLauncher {

    public static void showFileInfo(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(activity, FileInfoActivity.class);
        intent.putExtra("Filename", file.getName());
        if (file.exists()) {
            intent.putExtra("FileSize", Formatter.formatFileSize(activity, file.length()));
            intent.putExtra("ModifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(file.lastModified())));
        }
        // File would fold a URL's "//" into one slash
        intent.putExtra("StoragePath", path.contains("://") ? path.substring(0, path.lastIndexOf('/')) : file.getParent());
        activity.startActivity(intent);
    }
}
