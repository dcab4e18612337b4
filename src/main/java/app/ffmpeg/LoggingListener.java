/*
 * An FFmpeg event listener that only logs begin, end, message and progress events under the
 * FFmpegCmdManager tag. Unlike CallbackListener, it never touches the manager's running flag,
 * queue or callback.
 */
package app.ffmpeg;

import com.frank.ffmpeg.listener.OnHandleListener;

public final class LoggingListener implements OnHandleListener {
    public final FfmpegCmdManager manager;

    @Override
    public final void onBegin() {
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", "转码 onBegin ");
    }

    @Override
    public final void onEnd(int i, String s) {
        // The end code is logged only. Success and failure are not told apart, and no next task is
        // started.
        String obj = "转码 onEnd() " + i + " resultMsg " + s;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", obj);
    }

    @Override
    public final void onMsg(String s) {
        String obj = "转码 msg " + s;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", obj);
    }

    @Override
    public final void onProgress(int i, int i2) {
        String obj = "转码 onProgress() " + i + " duration " + i2;
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", obj);
    }

    public LoggingListener(FfmpegCmdManager manager) {
        this.manager = manager;
    }
}
