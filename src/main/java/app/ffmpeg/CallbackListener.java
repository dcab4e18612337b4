/*
 * Receives FFmpeg events for the task FfmpegCmdManager started and passes them back to that
 * manager and its optional callback. onBegin and onProgress keep the manager's running flag set.
 * onEnd with code zero reports success, and any other code deletes the task's output file and
 * reports failure. In both cases onTaskFinished is called, which starts the next queued task.
 */
package app.ffmpeg;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.io.File;

public final class CallbackListener implements OnHandleListener {
    public final FfmpegCmdManager manager;

    @Override
    public final void onBegin() {
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", "转码 onBegin ");
        this.manager.running = true;
    }

    @Override
    public final void onEnd(int i, String s) {
        String obj = "转码 onEnd() " + i + " resultMsg " + s;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", obj);
        if (i != 0) {
            // keep the failed task, onTaskFinished() already moves on to the next one
            FfmpegTask failedTask = this.manager.currentTask;
            this.manager.onTaskFinished();
            // The path comes from the task captured before onTaskFinished replaced currentTask.
            // The partial output is therefore deleted after the next task has already been
            // started.
            File file = new File(failedTask.outputPath);
            if (file.exists()) {
                file.delete();
            }
            com.bumptech.glide.manager.g_2.n("FFmpegCmdManager", "ffmpeg onFailure " + s);
            FfmpegCmdManager.FfmpegCallback callback = this.manager.callback;
            if (callback != null) {
                callback.onFailure(s);
            }
            return;
        }
        // On success the callback runs before onTaskFinished, so the caller hears about this task
        // before the next one starts. On failure the order is the other way round.
        FfmpegCmdManager.FfmpegCallback callback = this.manager.callback;
        if (callback != null) {
            callback.success();
        }

        this.manager.onTaskFinished();
    }

    @Override
    public final void onMsg(String s) {
        String obj = "转码 msg " + s;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", obj);
    }

    @Override
    public final void onProgress(int i, int i2) {
        String str = "转码 onProgress() " + i + " duration " + i2;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", str);
        FfmpegCmdManager obj = this.manager;
        obj.running = true;
        FfmpegCmdManager.FfmpegCallback callback = obj.callback;
        if (callback != null) {
            // Only the first value from FFmpeg is passed on as progress, converted to float. The
            // second value, the duration, is only logged.
            callback.onProgress((float) i);
        }
    }

    public CallbackListener(FfmpegCmdManager manager) {
        this.manager = manager;
    }
}
