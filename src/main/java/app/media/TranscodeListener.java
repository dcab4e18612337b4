/*
 * Receives callbacks from an ffmpeg transcode of one file. When the transcode ends successfully,
 * it removes the source file and registers the output with the gallery. The activity is held only
 * to supply its application context.
 */
package app.media;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import java.io.File;

public final class TranscodeListener implements OnHandleListener {
    private static final String TAG = "DlgForProcessActivity";

    private final DlgForProcessActivity activity;
    private final String sourcePath;
    private final String targetPath;

    public TranscodeListener(DlgForProcessActivity activity, String sourcePath, String targetPath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public final void onBegin() {
        // Nothing is prepared when the transcode starts.
        g_2.l(TAG, "转码 onBegin ");
    }

    @Override
    public final void onEnd(int resultCode, String resultMsg) {
        g_2.l(TAG, "转码 onEnd() " + resultCode + " resultMsg " + resultMsg);
        // The source file is deleted only when the transcode succeeded.
        File dstFile = new File(sourcePath);
        // A non-zero resultCode leaves the source file in place.
        if (resultCode == 0 && dstFile.exists()) {
            dstFile.delete();
        }
        // The target is added to the gallery only after a successful transcode and when
        // SsidUtils.isAndroidQ is true.
        if (resultCode == 0 && SsidUtils.isAndroidQ()) {
            FileUtils.insertGallery(new File(targetPath), activity.getApplicationContext());
        }

    }

    @Override
    public final void onProgress(int progress, int duration) {
        // Progress values are only handed to g_2.l, and the activity is not updated.
        g_2.l(TAG, "转码 onProgress() " + progress + " duration " + duration);
    }

    @Override
    public final void onMsg(String message) {
        // Messages are handed to SettingItemsAndLog.logConcat together with the tag.
        SettingItemsAndLog.logConcat("转码 msg ", message, TAG);
    }
}
