/*
 * Runnable that transcodes a video with FFmpeg and, when the run ends, returns to the UI thread to
 * dismiss the activity's dialog and open VideoClipsActivity on the output file. The command array
 * comes from FFmpegUtil.transformVideo. The begin, progress and message callbacks only log.
 */
package app.album;

import android.content.Intent;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.frank.ffmpeg.util.FFmpegUtil;

public final class VideoTranscodeTask implements Runnable {
    public final AlbumActvity activity;
    public final String outputPath;
    public final String inputPath;

    public VideoTranscodeTask(AlbumActvity activity, String outputPath, String inputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.inputPath = inputPath;
    }

    @Override
    public void run() {
        SettingItemsAndLog.logConcat("转码 输出 ", outputPath, "AlbumActvity");
        SettingItemsAndLog.logConcat("转码 输入 ", inputPath, "AlbumActvity");
        // Argument order here is input then output, the reverse of the constructor's outputPath,
        // inputPath order.
        String[] commands = FFmpegUtil.transformVideo(inputPath, outputPath);
        FFmpegCmd.execute(commands, new OnHandleListener() {
            @Override
            public void onBegin() {
                g_2.l("AlbumActvity", "转码 onBegin ");
            }

            @Override
            public void onProgress(int progress, int duration) {
                g_2.l("AlbumActvity", "转码 onProgress() " + progress + " duration " + duration);
            }

            @Override
            public void onMsg(String message) {
                SettingItemsAndLog.logConcat("转码 msg ", message, "AlbumActvity");
            }

            @Override
            public void onEnd(int result, String extra) {
                g_2.l("AlbumActvity", "转码 onEnd() " + result + " resultMsg " + extra);
                // The dialog dismissal and activity start are posted with runOnUiThread because
                // view and activity calls belong on the UI thread, whichever thread delivers
                // onEnd.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result code is only logged; the clip screen opens with outputPath
                        // whatever result was reported.
                        activity.dismissDialog();
                        Intent intent = new Intent();
                        intent.setClass(activity, VideoClipsActivity.class);
                        intent.putExtra("video_path", outputPath);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
